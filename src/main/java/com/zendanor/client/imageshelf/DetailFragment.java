/*
 * Shows a chapter's shelf items in a grid. The grid's adapter reads the fragment's images and
 * imageDir each time it builds a cell. updateImageContent may run before or after onCreateView: it
 * always stores the data and refreshes the grid only once the adapter exists. A grid tap only
 * reports the position to the host activity, while selectChapter opens the item at a position.
 * Every file path is imageDir with the item's path appended as it stands.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one chapter on the image shelf, as a grid. A tap opens the picture full screen
 * (the reader's zoomable figure viewer, with its title and description), or plays a video item
 * in VideoFullScreen.
 */
public class DetailFragment extends Fragment {

	public interface HideMe {
		void hide();
	}

	public interface ShowMe {
		void show();
	}

	public interface OnImageSelectedListener {
		void onImageSelected(int position);
	}

	/** media_type of the shelf's video items; the other items are pictures. */
	static final int MEDIA_TYPE_VIDEO = 1;

	private OnImageSelectedListener mListener;
	private String imageDir;
	private List<ImageShelfVO> images = new ArrayList<ImageShelfVO>();
	private ImageAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnImageSelectedListener; otherwise this cast throws
		// ClassCastException.
		mListener = (OnImageSelectedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridview = (GridView) inflater.inflate(R.layout.imageshelf_detail, container, false);
		// The adapter is created only here, which is why updateImageContent checks it for null.
		adapter = new ImageAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is also the index into images.
				mListener.onImageSelected(position);
			}
		});
		return gridview;
	}

	/** The chapter's items; the host may call it before this fragment has its view. */
	public void updateImageContent(String imageDir, List<ImageShelfVO> images) {
		this.imageDir = imageDir;
		// The list is kept by reference, and it must not be null because getCount calls size on
		// it.
		this.images = images;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Opens the item at the position full screen. */
	public void selectChapter(int position) {
		// The position must lie within images, or get throws IndexOutOfBoundsException.
		ImageShelfVO item = images.get(position);
		Intent intent;
		// A video gets its full path, its base folder and its title. A picture gets its full path,
		// its title as the label and its description as the caption.
		if (item.getMediaType() == MEDIA_TYPE_VIDEO) {
			intent = new Intent(getActivity(), VideoFullScreen.class);
			intent.putExtra("ImagePath", imageDir + item.getPath());
			intent.putExtra("ImageBasePath", imageDir);
			intent.putExtra("ImageTitle", item.getTitle());
		} else {
			intent = new Intent(getActivity(), EpubReaderImageEnhanced.class);
			intent.putExtra(EpubReaderImageEnhanced.EPUB_IMAGE_PATH, imageDir + item.getPath());
			intent.putExtra(EpubReaderImageEnhanced.EPUB_IMAGE_LABEL, item.getTitle());
			intent.putExtra(EpubReaderImageEnhanced.EPUB_IMAGE_CAPTION, item.getDescription());
		}
		startActivity(intent);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				// A new view is built only when there is no recycled one. Its height is 120 dp in
				// pixels, for example 240 px at density 2.0.
				view = new ImageView(getActivity());
				view.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (120 * getResources().getDisplayMetrics().density)));
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setPadding(4, 4, 4, 4);
			}
			ImageShelfVO item = images.get(position);
			if (item.getMediaType() == MEDIA_TYPE_VIDEO) {
				// Video cells show a play icon and never decode the media file.
				view.setImageResource(R.drawable.enhanced_play);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes at a quarter of the width and height: a 1600x1200
				// picture becomes 400x300. A file that cannot be decoded yields null and leaves
				// the cell empty.
				options.inSampleSize = 4;
				view.setImageBitmap(BitmapFactory.decodeFile(imageDir + item.getPath(), options));
			}
			return view;
		}
	}
}
