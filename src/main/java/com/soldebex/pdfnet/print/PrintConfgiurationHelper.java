/*
 * Decides whether one page of an open PDF may be printed under a per-book print configuration
 * fetched from the service client, and if so copies that page into a new document, optionally
 * watermarks it and prints it on a background task. handlePrintJob loads the configuration,
 * printPage creates the empty output document, and insertPageDummyPdfDoc applies the range rules,
 * showing a toast whenever it refuses. The source document, the context used for toasts and
 * preferences, and the latest print task are shared fields. In PAGES mode a per-book counter in
 * SharedPreferences limits how many prints are allowed.
 */
package com.soldebex.pdfnet.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;

import soldebex.Common.PDFNetException;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PageSet;
import soldebex.PDF.Print;
import soldebex.PDF.Stamper;

public class PrintConfgiurationHelper 
{
	 private static final String TAG = PrintConfgiurationHelper.class.getSimpleName();
	private ServiceClient mpdfDBController = null;
	private PDFDoc mPdfDoc = null;
	private Context context = null;
	/**
	 * Holds the most recently started print task and is replaced on each successful check.
	 */
	PrintPdfCheckedTask checkPrint = null;
	
	public PrintConfgiurationHelper(Context context,ServiceClient controller, PDFDoc doc) 
	{
		this.context = context;
		mpdfDBController = controller;
		mPdfDoc = doc;
	}
	
	/**
	 * The result is reported only through toasts and the print dialog, so callers get no return
	 * value.
	 */
	public void handlePrintJob(String bookMasterId, int pageNumber)
	{
		 PrintConfigurationItem printItem = mpdfDBController.getPrintDetail(bookMasterId);
		 printPage(printItem,pageNumber);
	}
	
	private void printPage(PrintConfigurationItem printItem, int pageNumber)
	{
		try 
		{
			 // Only this separate document is stamped and printed, so the watermark never touches
			 // mPdfDoc.
			 PDFDoc pdfDoc = new PDFDoc(); // Output PDF document.
	         insertPageDummyPdfDoc(printItem,pdfDoc,pageNumber);   
		} 
		catch (PDFNetException e) 
		{
			System.out.println(TAG + ":pdf exception:"+e.toString());
		}
		catch (Exception e) 
		{
			System.out.println( TAG + ":"+e.toString());
		}
	}

	private boolean insertPageDummyPdfDoc(PrintConfigurationItem printItem, PDFDoc dummyPdfDoc, int pageNumber)
	{
		try 
		{
			String pageRangeTxt = "";
			String pageRangeType = printItem.getPageRangeType();
			 pageRangeTxt = printItem.getPageRange();
			// A disabled configuration, or a missing range type or range text, refuses every page
			// before any page is copied.
			if(!printItem.getPrintEnabled() || pageRangeType == null || pageRangeType.equals("") || pageRangeTxt == null || pageRangeTxt.equals(null))
			{
				Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (pageRangeTxt.contains(".") || pageRangeTxt.contains(","))
			{
				// Range texts containing a dot or comma, such as "1,3" or "2.5", are refused
				// before any parsing.
				Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
				return false;
			}
			else if (pageRangeTxt.equals("0") || pageRangeTxt=="0" || pageNumber <1)
			{
				Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
				// A range text of "0" or a page number below 1 is refused for every range type.
				return false;
			}
			int page_cnt;
			 PageSet page_range = new PageSet();
			 
			 int printpdfkit =-1;
			 // Turns the range type into a code for the next switch, and unknown types keep -1,
			 // which reaches the default refusal.
			 switch (pageRangeType)
			 {

				 case "ALL":
					 printpdfkit=0;
					 break;
				 case "PERCENTAGE":
					 printpdfkit=1;
					 break;
				 case "RANGE":
					 printpdfkit=2;
					 break;
				 case "PAGES":
					 printpdfkit=3;
					 break;
				 default:
					 break;
			 }
			switch (printpdfkit)
			 {
			 
				 case 0:
					 // ALL accepts any page that passed the earlier checks.
					 page_range.addPage(pageNumber);
					break;
				 case 1:
					 // A hyphen means a RANGE-style value was stored under PERCENTAGE, and it is
					 // refused rather than parsed.
					 if(pageRangeTxt.contains("-"))
					 {
						 Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
						 return false;
					 }
					 int percentage = Integer.parseInt(pageRangeTxt);
					 if (percentage < 1)
					 {
						 Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
						 return false;
					 }
					 System.out.println("percentage="+percentage); 
					 // Integer division rounds down: a 250-page book at 10 percent gives
					 // 250*10/100 = 25, so page 25 prints and page 26 is refused, and at 0 pages
					 // the page is refused.
					 page_cnt=(int)(mPdfDoc.getPageCount()*percentage)/100;
					 System.out.println("pageCount="+page_cnt);
					 if(pageNumber > page_cnt || pageNumber <=0 || page_cnt<=0)
					 {
						Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					 }
					 else{
			 			page_range.addPage(pageNumber);
			 			break;
					 	 }
				 
				 case 2:
					 // For "5-20" this gives start 5 and end 20, so only pages 5 through 20 pass
					 // the check below.
					 String[] range=pageRangeTxt.split("-");
						System.out.println("range ="+range);
						if(range[0] == null || range[0].equals(null))
						{
							Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
							return false;
						}
						else if(range[1] == null || range[1].equals(null)){
							Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
							return false;
						}
						// Non-numeric parts, or text with no hyphen, throw here or at range[1],
						// and the generic catch shows the printing error toast.
						int startrange=Integer.parseInt(range[0]);
						if(startrange <1 || range[0]== null)
						{
							 System.out.println("start range ="+startrange);
						}
						int endrange=Integer.parseInt(range[1]);
						System.out.println("end range ="+endrange);
						if(startrange <1 || endrange <1)
						{
							Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
							return false;
						}
						if(pageNumber < startrange || pageNumber >endrange)
						{
							Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
							return false;
						}
						 page_range.addPage(pageNumber);
						 break;
				 case 3:
					 // Here the range text is a print-count limit, not a page list.
					 int limit = Integer.parseInt(pageRangeTxt);
					 if(limit < 1)
					 {
						 Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
						 return false;
					 }
					 String bookId = printItem.getBookMasterId();
					 System.out.println("print inside insert block+"+bookId);
					 // Per-book print counter kept in preferences
					 SharedPreferences sharedPref = context.getSharedPreferences("print",Context.MODE_PRIVATE);
					 int count = sharedPref.getInt("print"+bookId, 0);
					 // With a limit of 3, stored counts 0, 1 and 2 pass, and the fourth request is
					 // refused.
					 if(count >= limit)
					  {
						  Toast.makeText(context,"You have exceeded the limit", Toast.LENGTH_SHORT).show();
						  return false;
					  }
					 count++;
					 SharedPreferences.Editor editor = sharedPref.edit();
					 editor.putInt("print"+bookId,count);
					 // The count is written before the print job starts, so a later failure in
					 // copying, stamping or printing still uses one print.
					 editor.commit(); 
					  System.out.println("printpdftron"+count);					 
					  page_range.addPage(pageNumber);

					  break;
					 
				
				 default:
					 
					 Toast.makeText(context,"This page is not available for print", Toast.LENGTH_SHORT).show();
					 return  false;
			 
			 }
			
			 // Copies the single page held in page_range from the source document into the empty
			 // output document.
			 dummyPdfDoc.insertPages(1, mPdfDoc, page_range, 1, null);
		     setWaterMarkSetting(dummyPdfDoc,printItem);
		     checkPrint = new PrintPdfCheckedTask(dummyPdfDoc);
		     // Runs the print call on the shared thread pool, keeping it off the calling thread.
		     checkPrint.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} 
			catch (PDFNetException e) 
			{
				Toast.makeText(context,R.string.error_printing_file, Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) 
			{
				Toast.makeText(context,R.string.error_printing_file, Toast.LENGTH_SHORT).show();
			}
		
			  return true;
	}
	
	
	private void setWaterMarkSetting(PDFDoc doc, PrintConfigurationItem printItem)
	{
		if(printItem.getShouldWatermark())
		{
			 String watermarkTxtSrc = printItem.getWatermarkTextsource();
			 System.out.println("watermarkTxtSrc="+watermarkTxtSrc);
			// An empty watermark source skips stamping silently, while a null source shows a
			// toast; either way printing continues unwatermarked.
			if(watermarkTxtSrc != null && watermarkTxtSrc.isEmpty())
				{
				System.out.println("is empty");
				 return;
				}
			else if(watermarkTxtSrc == null || watermarkTxtSrc =="" || watermarkTxtSrc ==" ")
				{
				Toast.makeText(context,"watermark is not available", Toast.LENGTH_SHORT).show();
				return;
			 }
			else
				{
				String watermarkTxtPos = printItem.getWatermarkTextPosition();
				System.out.println("watermarkTxtPos="+watermarkTxtPos);
			
			    // A blank or missing position also leaves the page unwatermarked, with no toast.
			    if ((watermarkTxtPos == null) || (watermarkTxtPos == " ") || (watermarkTxtPos.equals(" ")) || (watermarkTxtPos.isEmpty()))
				{
					System.out.println("watermarkTxtPos="+watermarkTxtPos);
			    }
			    else {
				// Every non-blank position yields an alignment pair, so the null branch is reached
				// only for inputs already filtered above.
				int[] alignment = setWaterMarkPosSetting(printItem.getWatermarkTextPosition());
				if(alignment == null)
				{
					Toast.makeText(context,"watermark is not available", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					Stamper s = new Stamper(1, 0.3, 0.3);
					s.setAlignment(alignment[0], alignment[1]);
					s.setOpacity(0.3);
					// The page set runs from 1 to the output document's page count, so every
					// copied page gets the text at 30 percent opacity.
					s.stampText(doc, watermarkTxtSrc, new PageSet(1,doc.getPageCount()));
					
				} catch (PDFNetException e) {
					// The wrapped exception reaches the generic catch in insertPageDummyPdfDoc, so
					// the error toast appears and the print task is not started.
					throw new RuntimeException(e);
				}
			    }
			}
		}
	}
	
	private int[] setWaterMarkPosSetting(String positionStr)
	{
		// Returns null for null or single-space input, so the caller can show its unavailable
		// toast.
		if ((positionStr == null) 
				|| (positionStr == " ") 
				|| (positionStr.equals(" ")) 
				|| (positionStr == "") )
		{
			System.out.println("watermark pos is null");
			return null;
		}
		int alignment[];
		alignment = new int[2];
		// Each code maps to a pair of -1, 0 or 1 values: "TL" gives (-1, 1) and "BR" gives (1,
		// -1), so the two values move in opposite directions between the corners, and an unknown
		// code falls back to (0, -1).
		switch(positionStr)
		{
			case "TL":
				alignment[0] = -1;
				alignment[1] = 1;
				break;
			case "TR":
				alignment[0] = 1;
				alignment[1] = 1;
				break;
			case "MID":
				alignment[0] = 0;
				alignment[1] = 0;
				break;
			case "BR":
				alignment[0] = 1;
				alignment[1] = -1;
				break;
			case "BL":
				alignment[0] = -1;
				alignment[1] = -1;
				break;
			default:
				alignment[0] = 0;
				alignment[1] = -1;
				break;
				
		}
		
		return alignment;
	}
	/**
	 * Inner class, so it reads the outer context for both the print call and the error toast.
	 */
	public class PrintPdfCheckedTask extends AsyncTask<String, String, Exception> 
	{
		  PDFDoc dummyPdfDoc;
		  
	        @Override
	        protected void onPreExecute() 
	        {
	            super.onPreExecute();
	        }
	        
	        public PrintPdfCheckedTask(PDFDoc dummyPdfDoc)
	        {
	        	this.dummyPdfDoc = dummyPdfDoc;
	        }
	        
	        @Override
	        protected Exception doInBackground(String... params) 
	        {
	        	publishProgress("print...");
	        	// Errors are reported on the UI thread in onPostExecute
	        	Exception error = null;
	    
	        	try
	    		{
	    			// Any exception here is kept as the task result rather than thrown, since
	    			// Toast calls belong on the UI thread.
	    			Print.startPrintJob(context,"Print", dummyPdfDoc);
	    		}
	    		catch(Exception ex)
	    		{
	    			Log.e("soldebexReader=",ex.toString());
	    			error = ex;
	    		}
	            
	            // Two 500 ms sleeps keep the task alive about one second after the print call, and
	            // an interruption replaces any earlier error.
	            for (int j=0; j != 2; j++)
	            {
	                try{Thread.sleep(500);}catch(InterruptedException e) { error = e; }
	            }
	       
	            return error;
	      
	        }
	        
	        @Override
	        protected void onPostExecute(Exception result) 
	        {
	            super.onPostExecute(result);
	            // Handle the possibility of error
	            if (result != null)
	            {
	            
	                // Any non-null exception from doInBackground gives the same generic error
	                // toast.
	                Toast.makeText(context,R.string.error_printing_file, Toast.LENGTH_SHORT).show();
	            }
	            else {
	            	System.out.println("kel print result null");
	            }
	        }
	        
	    }
}
