/*
 * Downloads book cover images one at a time and records where each one is saved. Callers add
 * ImageDownloadTask items with enqueueItem, and run() drains the queue on whatever thread executes
 * it. For each task it checks Storage for an existing image, then starts a FileDownload thread and
 * blocks on the shared lock until that thread sets done. The returned bytes are written to an
 * app-private file, the file path is stored for the book, and a refresh broadcast is sent. The
 * currentId field and the queue head let enqueueItem reject a book that is already being fetched.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.dao.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 *  This is DownloadImageQueue class. Here download process for images takes place.
 *
 */
public class DownloadImageQueue implements Runnable {

    private Context                          context;

    /**
     * The task being processed stays at the head until its attempt ends, so contains() in
     * enqueueItem still sees it while it downloads.
     */
    private ConcurrentLinkedQueue<ImageDownloadTask> concurrentQueue;

    /**
     * Sent once per saved image, and only when the downloaded body was non-empty.
     */
    private Intent                           refreshIntent = new Intent( "com.zendanor.aha.android.bookstore.refresh.ui" );

    /**
     * True only while run() is draining the queue; isStopped returns this flag unchanged.
     */
    private boolean                          running;

    /**
     * Book id of the task in progress, or null between tasks and when idle.
     */
    private String                           currentId;

    /**
     * Monitor shared with FileDownload: the download thread sets done and notifies under it, and
     * startThumbImageDownload waits on it.
     */
    private Object                           lock          = new Object();

    private Storage                          storage;

    public DownloadImageQueue(final Context context, final Storage storage) {
        this.context = context;
        this.storage = storage;
        this.concurrentQueue = new ConcurrentLinkedQueue<ImageDownloadTask>();
    }

    /**
     * adds value to queue.
     *
     * @param value ,ImageDownloadTask Bean Values
     */
    public void enqueueItem(final ImageDownloadTask value) {
        boolean alreadyQueued = false;

        // Compares case-insensitively against the book in progress; when idle, currentId is null
        // and equalsIgnoreCase returns false, so nothing matches.
        if( value.getBookId().equalsIgnoreCase( currentId ) ) {
            alreadyQueued = true;
        }

        // Matching here depends on ImageDownloadTask's equals, not on the book id.
        if( concurrentQueue.contains( value ) ) {
            alreadyQueued = true;
        }

        if( !( alreadyQueued ) ) {
            this.concurrentQueue.add( value );
            System.out.println( "Added to basket ..." );
        } else {
            System.out.println( "Aleardy in  Queue..." );
        }

    }

    @Override
    public void run() {
        this.running = true;

        boolean flag = false;

        if( this.concurrentQueue.size() == 0 ) {
            flag = false;
        } else {
            flag = true;
        }

        // process tasks until the queue is empty
        while( flag ) {
            // Peeked rather than polled, so the task counts as queued until the finally block
            // removes it.
            final ImageDownloadTask imageDownloadTask = concurrentQueue.peek();

            try {
                this.currentId = imageDownloadTask.getBookId();

                // Type 2 checks the medium image and any other type checks the thumbnail. Both
                // call the same download, and the type later decides which storage column gets the
                // path.
                if( imageDownloadTask.getImageType() == 2 ) {
                    if( !storage.isHavingMediumImage( imageDownloadTask
                            .getBookId() ) ) {

                        Logger.debug( this.getClass(),
                                "start download medium image" );
                        startThumbImageDownload( imageDownloadTask );
                        System.out.println( "Ignoring Large Image " );
                    }
                } else {

                    if( !storage.isHavingThumbImage( imageDownloadTask
                            .getBookId() ) ) {
                        System.out.println( "Downloading Image  "
                                + imageDownloadTask.getBookId() );
                        Logger.debug( this.getClass(),
                                "start download thumb   image" );
                        startThumbImageDownload( imageDownloadTask );
                    } else {
                        if( Logger.isDebugLevel() ) {
                            Logger.debug( this.getClass(),
                                    "Ignoring Image download . it is already exists in database" );
                        }
                    }
                }
            } catch( final NullPointerException nPointer ) {
                nPointer.printStackTrace();
            } finally {
                // Removes the head after every attempt, including failed ones, so a task is never
                // retried; the isEmpty guard keeps remove() from throwing on an empty queue.
                if( !this.concurrentQueue.isEmpty() ) {
                    this.concurrentQueue.remove();
                }
            }

            // Cleared so the same book can be queued again later.
            this.currentId = null;

            if( this.concurrentQueue.size() == 0 ) {
                flag = false;
            } else {
                flag = true;
            }
        }

        System.out.println( "Client thread exiting..." );
        this.running = false;
    }

    /**
     * initiates download of thumbnail image.
     */
    private void startThumbImageDownload(final ImageDownloadTask imageDownloadTask) {

        final String uri = imageDownloadTask.getUrl();

        final String name = getFilename( imageDownloadTask.getBookId(), uri );

        final FileDownload fileDownload = new FileDownload( uri, name );
        // The download runs on its own thread, but the wait below blocks until it finishes, so at
        // most one download is in flight per queue.
        new Thread( fileDownload ).start();

        synchronized( this.lock ) {
            try {
                // done is checked under the lock before each wait, so a notify that came before
                // the wait is not missed, and a spurious wakeup just loops.
                while( !fileDownload.done ) {
                    this.lock.wait();
                }
            } catch( final InterruptedException interruptedException ) {
                interruptedException.printStackTrace();
            }
        }

        try {
            // Rethrows any exception the download thread stored; the outer catch then skips
            // writing, the storage update and the broadcast.
            final byte[] result = fileDownload.getResult();
            // Built to match the location openFileOutput writes to, which is under getFilesDir(),
            // so the stored path points at the written file.
            final String path = this.context.getFilesDir().getAbsolutePath()
                    + File.separatorChar + name;

            System.out.println( "TTtt " + path + "result" + result.length );

            // MODE_PRIVATE replaces any earlier file with the same name.
            final FileOutputStream fOut = this.context.openFileOutput( name,
                    Context.MODE_PRIVATE );

            try {
                fOut.write( result );

                fOut.flush();
            } finally {
                fOut.close();
            }

            // An empty body still leaves an empty file on disk, but the storage and UI are not
            // updated.
            if( result.length != 0 ) {

                System.out.println( "INSIDE RECEIVER : " + result );

                if( imageDownloadTask.getImageType() == 1 ) {

                    Logger.debug( this.getClass(), "updating thumb image" );
                    this.storage.updateThumbImage( imageDownloadTask
                            .getBookId(), "file:///" + path );
                } else if( imageDownloadTask.getImageType() == 2 ) {
                    Logger.debug( this.getClass(), "updating large  image" );
                    this.storage.updateMediumImage( imageDownloadTask
                            .getBookId(), "file:///" + path );
                }
                this.context.sendBroadcast( refreshIntent );
            }
        } 
		catch( final Exception excep ) {
            excep.printStackTrace();
        }
    }

	/**
	 * check whether the queue is being processed
	 * 
	 * @return 		true while the queue is running
	 */
    public boolean isStopped() {
        return this.running;
    }

    /**
     * generates file name for the image.
     * @param value the book id, which starts the name so that books never share a file
     * @param uri uri
     * @return name of the file
     */
    private String getFilename(final String value, final String uri) {

        final int slash = uri.lastIndexOf( "/" );
        int dot = uri.lastIndexOf( "." );
        // A dot at or before the last slash (including -1, meaning none) belongs to the host or
        // directory, so it is not treated as an extension.
        if( dot <= slash ) {
            dot = uri.length();
        }

        final String extension = uri.substring( dot, uri
                .length() );

        final String name = uri.substring( slash + 1, dot );

        return value + "_" + name + extension;
    }

    class FileDownload implements Runnable {

        /**
         * Stays null when the download fails.
         */
        private byte[]    data;

        private Exception exception;

        private String    url;

        String            name;

        /**
         * Written only while holding lock, after data or exception is set, so the waiting thread
         * sees a finished result.
         */
        boolean           done;

        /**
         *
         * @param uri uri
         * @param name file name
         */
        public FileDownload(final String uri, final String name) {
            this.url = uri;
            this.name = name;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            FlushedInputStream fis = null;
            try {

                if( Logger.isDebugLevel() ) {
                    Logger.debug( this.getClass(),
                            "Downloanding Image - url=" + this.url );
                }
                con = ( HttpURLConnection )new URL( this.url )
                        .openConnection();
                con.setDoInput( true );
                con.connect();
                // Handles one permanent redirect by reconnecting to the Location header; the
                // second response code is not checked.
                if( con.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ) {
                    // Read the URL from the response Message
                    final String location = con.getHeaderField( "Location" );
                    con.disconnect();
                    con = ( HttpURLConnection )new URL( location )
                            .openConnection();
                    con.setDoInput( true );
                    con.connect();
                }

                final InputStream is = con.getInputStream();
                fis = new FlushedInputStream( is );

                final ByteArrayOutputStream bis = new ByteArrayOutputStream();

                int current = 0;

                // Reads one byte at a time into memory, so the whole image is held in memory
                // before it is written to disk.
                while( ( current = fis.read() ) != -1 ) {
                    bis.write( ( byte )current );
                }

                bis.flush();
                bis.close();
                fis.close();

                this.data = bis.toByteArray();

                if( Logger.isDebugLevel() ) {
                    Logger.debug( this.getClass(),
                            "Image Downloand completed - url=" + this.url );
                }

            } catch( final Exception e ) {
                // Any failure, whether network, HTTP or a bad URL, is kept for getResult to
                // rethrow on the waiting thread.
                this.exception = e;

            } finally {
                if( fis != null ) {
                    try {
                        fis.close();
                    } catch( final IOException ioe ) {
                        ioe.printStackTrace();
                    }
                }
                if( con != null ) {
                    con.disconnect();
                }
            }

            // Runs after both success and failure, so the thread blocked in
            // startThumbImageDownload is always woken.
            synchronized( lock ) {
                done = true;
                lock.notify();
            }

        }

        /**
         * returns downloaded byte arrays.
         * @return downloaded byte arrays
         * @throws Exception Exception
         */
        public byte[] getResult() throws Exception {
            if( this.exception != null ) {
                throw this.exception;
            }

            return this.data;
        }

    }

    /**
     * skip() loops until n bytes are skipped or end of stream. When the wrapped skip returns 0, it
     * reads a single byte to tell a stall from the end of the stream. Example: for n=10, if skip
     * returns 4 and then 0, one read() counts as 1 and the loop continues with 5 bytes left.
     */
    static class FlushedInputStream extends FilterInputStream {
        @Override
        public long skip(final long n) throws IOException {
            long totalBytesSkipped = 0L;
            while( totalBytesSkipped < n ) {
                long bytesSkipped = in.skip( n - totalBytesSkipped );
                if( bytesSkipped == 0L ) {
                    int b = read();
                    if( b < 0 ) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }

        /**
         * @param in in
         */
        public FlushedInputStream(final InputStream in) {
            super( in );
        }
    }

}
