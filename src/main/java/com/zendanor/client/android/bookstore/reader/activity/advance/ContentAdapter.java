/*
 * Feeds a grid with one thumbnail cell per media point, loading each image through
 * ThumbnailManager from the open book's directory. Both constructors read the directory path from
 * the reader's manager once and reuse it for every cell.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.util.List;

public class ContentAdapter extends BaseAdapter {

    private EPUBReader mEpubReader;
    private List<MediaPoint> contents;
    private String path;


    public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents) {
        super();
        this.mEpubReader = mEpubReader;
        this.contents = contents;
        path = mEpubReader.manager.getDirectoryPath();
    }

    public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents, ImageView imgsContent){
        this.mEpubReader = mEpubReader;
        this.contents = contents;
        path = mEpubReader.manager.getDirectoryPath();
    }


    public int getCount() {
        return contents.size();
    }



    public Object getItem(int arg0) {
        return contents.get(arg0);
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is recycled through the ViewHolder stored in its tag. The layout is chosen only
     * when a new row is inflated: the grid layout for more than two points, otherwise the
     * left-aligned one.
     */
    public View getView(int position, View convertView, ViewGroup container) {

        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {

            LayoutInflater vi = (LayoutInflater) mEpubReader
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(contents !=null && contents.size() > 2){
                rowView = vi.inflate(R.layout.inflater_enhan_ui_content_grid, null);
            }else{
                rowView = vi.inflate(R.layout.inflater_enhan_ui_content_grid_left_aligned, null);
            }
            holder = new ViewHolder();
            holder.imgContent = (ImageView) rowView.findViewById(R.id.img_content);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Worked example: shelf item id 42 and media id m3 give the cache key 42_m3. A thumbnail
        // src of img/t.png is loaded from the directory path followed by /img/t.png.
        String imageKey = mEpubReader.manager.getShelfItem().getId()+"_"+contents.get(position).getId();

        ThumbnailManager.getBitmapImageforEnhancedReaders(holder.imgContent,imageKey,path+"/"+
                    contents.get(position).getThumbnailSrc());

        return rowView;
    }

    static class ViewHolder {
        ImageView imgContent;
    }

}
