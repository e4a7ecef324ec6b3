package com.zendanor.client.android.bookstore.webservice.download;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.zendanor.android.commons.log.Logger;

import java.util.HashMap;

/**
 * 
 *  This is ThumbnailManager class. Here bitmap drawing and book covering takes place.
 *
 */
public class ThumbnailManager {

    private static                                        LruCache<String, Bitmap>          mBitmapCache;
    private static                                        Context                           mContext;
    public static                                         boolean                           isWorkPaused;
    public static                                         boolean                           isOPS;
    public static                                         boolean                           isOEBPS;
    private static                                        Object                            mThreadLock              = new Object();
    private static                                        Bitmap                            mDefaultCoverBitmap;
    private static                                        Bitmap                            mDownloadBitmap;
    private static                                        DiskCacheManager                  mDiskCacheManager;
    static                                                HashMap<String, String>           accountMap;
    private static final  String                          TAG                      = "ThumbnailManager";

    public static final   int                             DOWNLOADING_ALPHA        = 60;
    public static final   int                             DOWNLOADED_ALPHA         = 100;


    private static final  Paint                           SCALE_PAINT              = new Paint(
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );

    private static volatile Matrix                        sScaleMatrix;

    private static final  float                           EDGE_START               = 0;
    private static final  float                           EDGE_END                 = 4;
    private static final  float                           FOLD_START               = 5;
    private static final  float                           FOLD_END                 = 13;
    private static final  int                             EDGE_COLOR_START         = 0x7f000000;
    private static final  int                             EDGE_COLOR_END           = 0;
    private static final  Paint                           EDGE_PAINT               = new Paint();
    private static final  Paint                           END_EDGE_PAINT           = new Paint();
    private static final  Paint                           FOLD_PAINT               = new Paint();
    private static final  Paint                           TRANSPARENT_PAINT        = new Paint();
    private static final  Paint                           SHADOW_PAINT             = new Paint();
    private static final  float                           SHADOW_RADIUS            = 12.0f;

    private static final  int                             SHADOW_COLOR             = 0x99000000;
    private static final  int                             FOLD_COLOR_START         = 0x00000000;
    private static final  int                             FOLD_COLOR_END           = 0x26000000;
    private static final  int                             END_EDGE_COLOR_START     = 0x00000000;
    private static final  int                             END_EDGE_COLOR_END       = 0x4F000000;
    static                                                boolean                           state                    = true;
    private static                                        int mCacheSize;
    private static         final int DEFAULT_MEM_CACHE_SIZE =1024 * 1024 * 10;

    static {

        EDGE_PAINT.setShader( new LinearGradient( EDGE_START, 0, EDGE_END, 0,
                EDGE_COLOR_START, EDGE_COLOR_END, Shader.TileMode.CLAMP ) );
        END_EDGE_PAINT.setShader( new LinearGradient( EDGE_START, 0, EDGE_END,
                0, END_EDGE_COLOR_START, END_EDGE_COLOR_END, Shader.TileMode.CLAMP ) );
        FOLD_PAINT
                .setShader( new LinearGradient(
                        FOLD_START,
                        0,
                        FOLD_END,
                        0,
                        new int[] { FOLD_COLOR_START, FOLD_COLOR_END, FOLD_COLOR_START },
                        new float[] { 0, 0.5f, 1}, Shader.TileMode.CLAMP ) );
        FOLD_PAINT.setShadowLayer( 6.0f, 0.0f, 0.0f, 0x99000000 );
        FOLD_PAINT.setFilterBitmap( true );
        FOLD_PAINT.setColor( 0xff000000 );
        FOLD_PAINT.setStyle( Paint.Style.FILL );

        SHADOW_PAINT.setShadowLayer( 6.0f, 0.0f, 0.0f, SHADOW_COLOR );
        SHADOW_PAINT.setAntiAlias( true );
        SHADOW_PAINT.setFilterBitmap( true );
        SHADOW_PAINT.setColor( 0xff000000 );
        SHADOW_PAINT.setStyle( Paint.Style.FILL );
    }

    /**
     *  initializes the disk cache and the memory cache
     * @param context context
     */
    public static void setCacheMemory(final Context context) {

        mContext = context;
        mDiskCacheManager=DiskCacheManager.getInstance(context);
        //setCacheSize
        setMemCacheSizePercent(context,0.5f);
        //initializes localmemorycache
        prepareAndGetCacheMemory();
    }
    /**
     *
     * @param context
     * @param percent
     */
    public static void setMemCacheSizePercent(Context context, float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        mCacheSize = Math.round(percent * getMemoryClass(context) * 1024 * 1024);
    }

    private static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();
    }
    /**
     * method for set int memory cache
     * @return LruCache
     */

    private static LruCache<String, Bitmap> prepareAndGetCacheMemory() {
        mBitmapCache = new LruCache<String, Bitmap>( mCacheSize ) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return getBitmapSize( bitmap );
            }
        };

        return mBitmapCache;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * getBitmapImage from sd card
     * @param imageView - this is target ImageView where the downloaded image is drawn.
     * @param id		 - bookId
     * @param url		 - image url taken from web service
     *
     */
    public static void getBitmapImageforEnhancedReaders(ImageView imageView, String id, String url) {
        Bitmap bitmap = getBitmapFromMemoryCache(id);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        } else {
            EnhancedBitmapTask task = new EnhancedBitmapTask(imageView, id, url);
            task.execute(url);
        }
    }

    /**
     * getBitmapFromMemoryCache from sd card
     * @param imageId - this is bookId
     */
    public synchronized static Bitmap getBitmapFromMemoryCache(String imageId) {
        if (imageId == null)
            return null;
        else if (mBitmapCache != null) {
            return mBitmapCache.get(imageId);
        }
        return null;
    }
    /**
     * addBitmapToCache from sd card
     *@param key
     *@param bitmap
     */
    public synchronized static void addBitmapToCache(String key, Bitmap bitmap, Bitmap.CompressFormat format) {
        if(key!=null&&bitmap!=null){
            if (getBitmapFromMemoryCache(key) == null) {
                Logger.debug(ThumbnailManager.class,"::addBitmapToCache:: bitmap id is"+key);
                mBitmapCache.put(key, bitmap);

            }
            mDiskCacheManager.addBitmapToDiskCache(key,bitmap, format);

        }

    }

    /**
     * Worker Thread Lock usage
     * @param isWorkPaused
     * @hide
     */

    public static synchronized void isWorkPaused(boolean isWorkPaused) {
        synchronized (mThreadLock) {
            ThumbnailManager.isWorkPaused=isWorkPaused;
            if (!ThumbnailManager.isWorkPaused) {
                mThreadLock.notifyAll();
            }
        }
    }

    /**
     * EnhancedBitmapTask class for drawing  Image For EnhancedReaders
     *
     */

    static class EnhancedBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        private ImageView imageView;
        private String bitmapKey,fullPath;;
        private Bitmap mBitmap;

        /**
         * Constructor
         *
         * @param imageView
         * @param bitmapKey
         * @param fullPath
         */

        public EnhancedBitmapTask(ImageView imageView, String bitmapKey, String fullPath) {
            this.imageView = imageView;
            this.bitmapKey = bitmapKey;
            this.fullPath = fullPath;
        }

        /**
         *
         *@see AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Bitmap doInBackground(String... params) {
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Logger.debug(this.getClass(), "executing:: doInBackGround Bitmap Task");
            mBitmap = null;
            if (!isCancelled()) {
                mBitmap = getBitmapFromDiskcache(bitmapKey);
                // decode from file only when the disk cache has no usable bitmap
                if((mBitmap == null)||mBitmap.isRecycled()){
                    mBitmap =  DiskCacheManager.decodeSampledBitmapFromFile(fullPath,imageView.getHeight(), imageView.getWidth());
                    if(mBitmap!=null) {
                        addBitmapToCache(bitmapKey, mBitmap, Bitmap.CompressFormat.JPEG);
                    }
                }
            }else{
                Logger.debug(this.getClass(),"doInBackground():: Task is cancelled");
            }
            return mBitmap;

        }

        /**
         *
         * @param result
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null){
                imageView.setImageBitmap(result);
            }

            super.onPostExecute(result);


        }

    }
    /**
     * @param id
     * @return
     */

    public static Bitmap getBitmapFromDiskcache(String id) {
        if(mDiskCacheManager!=null) {
            Logger.debug(ThumbnailManager.class,"mDiskCacheManager is not null");
            return mDiskCacheManager.getBitmapFromDiskCache(id);

        }
  else{
        Logger.debug(ThumbnailManager.class,"mDiskCacheManager is  null");

        }
        return null;
    }


    public static final Paint getShadowPaint() {
        return SHADOW_PAINT;
    }

    /**
     * Interface declaration.
     *
     */
    public interface ImageDownloadListener {


        /**
         * Listener for download start action.
         *
         * @param imageType
         *            , 1 for thumb image,2 for large image
         * @param totalLength
         *            , download length of the particular image
         * @param id
         *            , symc id that needs to be downloaded
         */
        void onDownloadStart(int imageType, int totalLength, String id);


        /**
         * Listener for download finished action.
         *
         * @param imageType
         *            , 1 for thumb image, 2 for large image.
         * @param totalLength
         *            , download length of the particular image
         * @param id
         *            , sync id that needs to be downloaded
         */
        void onDownloadFinished(int imageType, int totalLength, String id);


        /**
         * Listener for update on downloading.
         *
         * @param imageType
         *            , 1 for thumb image,2 for large image.
         * @param totalLength
         *            , download length of the particular image
         * @param id
         *            , symc id that needs to be downloaded
         */
        void update(int imageType, int totalLength, String id);


        /**
         * Listener for error while downloading.
         *
         * @param imageType
         *            , 1 for thumb image, 2for large image.
         * @param error
         *            , error details
         * @param id
         *            , symc id that needs to be downloaded
         */
        void onError(int imageType, String error, String id);


        public static final int IMAGE_DOWNLOADING   = 6;
        public static final int IMAGE_DOWNLOADED    = 7;
        public static final int IMAGE_IN_QUEUE      = 8;
        public static final int EXCEPTION_OCCURED   = 9;
    }

    /**
     * Listener for image scale action.
     *
     */
    public interface ImageScaleListener {


        /***
         * Listener for scaleStart.
         *
         * @param id , sync id that needs to be scaled.
         */
        void scaleStart(String id);


        /***
         * Listener for scale finished.
         *
         * @param id , sync id that is already scaled.
         */
        void scaleFinish(String id);


        /**
         * Checks for scaling status.
         *
         * @return true if scaling occurs.
         */
        boolean checkScaling();


        /**
         * Listener for error.
         * while the image is scaled.
         */
        void scaleError();
    }

    private void getBitmapImageForDropBox() {};


    static void removeKeyFromDiskCache(String key){}
    public static void getRetailUserLogoByName(String image_name,ImageView retail_user_logo){
        Bitmap b = null;
        b=getBitmapFromMemoryCache(image_name);
        if(b!=null){
            retail_user_logo.setImageBitmap(b);
        }
    }
}
