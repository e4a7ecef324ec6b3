package com.zendanor.client.android.bookstore.reader.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.PlayListAdapter;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.reader.receiver.NetworkStateInterface;
import com.zendanor.client.android.bookstore.reader.utils.Caption;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class VideoViewWithPlayList extends Activity implements
        MediaPlayer.OnInfoListener, PlayListAdapterInterface,
        MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener, View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, AdapterView.OnItemClickListener, NetworkStateInterface {

    VideoView videoView = null;
    Context context = null;
    public AhaApplication ahaapp;
    public VideoInformations videohelper;
    boolean alertAlreadyProvided = false;


    View view_cc_fullScreen;
    TextView subtitle;
    public String DEFAULT_SRT_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + File.separatorChar
            + "Android/data/com.aha.androidAhaeubooks/book/srt";
    private MediaController ctlr;
    boolean subTitleEnabled = true;
    static int randomInt;
    static String streamingMode;
    public boolean cc_Status_Flag = true;
    public boolean isFullScreen = false;
    public boolean isViewAdded = false;
    EditText et_search_edit;

    SecretKeySpec iv_key;
    boolean isSet;


    String bookname;

    boolean searchCloseButton;
    private static boolean cc_status = true;

    FrameLayout frame;
    ListView listView;

    String searchQueryString;
    String descrptnValue;

    ImageButton im_next_play, ib_image_cc_fullscreen_demo,
            ib_image_backto_fullscreen_demo, im_re_play, im_cc_button,
            im_search_close;
    ImageView im_thumb_nail;
    TextView tv_pause_msg;
    RelativeLayout rl_thumb_nail, rl_Title_and_description_holder,
            rl_settings_list_holder;
    LinearLayout ll_titleWrapper;

    byte[] s_key, s_iv;
    PlayListAdapter playListAdapter;
    ProgressBar progressBar;
    String SaltKey = "SALT_PLACEHOLDER_01";
    String encryptKey = "KEY_PLACEHOLDER";

    private boolean mDragging;

    boolean networkAlertCalled = false;

    private void hideStatusBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        getActionBar().hide();
    }

    public void showSystemUI() {
        if (SDKBuildUtil.hasKitkat()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);
            getActionBar().show();
        } else {
            getActionBar().show();
        }
    }
    public void subtitle(boolean cc_Status) {
        if (cc_Status) {
            subtitle.setVisibility(View.VISIBLE);
            cc_Status_Flag = true;
        } else {
            subtitle.setVisibility(View.INVISIBLE);
            cc_Status_Flag = false;
        }
    }

    private boolean isnetworkAvailable = false;

	/*
     * Method name: isNetworkAvailable Description: This method receives the
	 * status of the network availability of the device
	 */

    @Override
    public void isNetworkAvailable(boolean networkAvailable) {
        isnetworkAvailable = networkAvailable;

        if (!isnetworkAvailable && streamingMode != null) {
            if (streamingMode.equals(String.valueOf(R.string.Streaming_Mode_Online))) {

                showAlert(getResources().getString(R.string.network_not_available), getResources().getString(R.string.network));
                alertAlreadyProvided = true;
            }
        }
        DownloadingResumeOrNot(isnetworkAvailable);
        if (alertAlreadyProvided) alertAlreadyProvided = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.et_searchedit) {
            ctlr.hide();

            VisibleKeyboard();
            textvisible();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_searchclose) {

            cleartext();

        } else if (v.getId() == R.id.ib_image_cc) {
            cc_button_click();

        } else if (v.getId() == R.id.ib_full_screen) {
            fullScreen_click();

        } else if (v.getId() == R.id.ib_next_play) {
            nextPlay_click();

        } else if (v.getId() == R.id.ib_re_play) {
            replay_click();

        } else if (v.getId() == R.id.btn_download_all_videos) {
            downloadAllButton();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InvisibleKeyboard(null);
            et_search_edit.setCursorVisible(false);

            listView.requestFocus();
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        searchQueryString = et_search_edit.getText().toString();

        playListAdapter.getFilter().filter(s);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoViewOnCompleteListerner(mediaPlayer);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        System.out.println("1VideoViewWithPlayList.onError");
        setError_Listner(what, extra, mp);
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.lv_playlist) {
            System.out.println("Testing_video--> Inside onitemClick() ");
            listViewIemClick(i);
        }
    }

    public void updateContentLength(String _bookid, String _videoId,
                                    String contentLength) {
        videohelper = new VideoInformations(VideoViewWithPlayList.this,
                ahaapp.getBookId());
        videohelper.updateContentLengthDB(_bookid, _videoId, contentLength);
        videohelper.close();
    }

    public void updateListAfterNoFreeSpace() {
        showAlert(
                getString(R.string.insufficient_space),
                getString(R.string.Warning));

        new stopDownloadingIfNoFreeSpace().execute();
    }

    public File getExternalFile() {
        File srtFile = null;
        try {
            srtFile = new File(DEFAULT_SRT_PATH, bookname + ".srt");
            return srtFile;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void onTimedText(Caption text) {
        if (text == null) {
            subtitle.setVisibility(View.INVISIBLE);
            return;
        }
        subtitle.setText(Html.fromHtml(text.content));
        if (cc_Status_Flag) {
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.INVISIBLE);
        }
    }

    private int setProgress() {
        if (videoView == null || mDragging) {
            return 0;
        }
        int position = videoView.getCurrentPosition();
        if (position == -1) {
            position = 0;
        }
        return position;
    }

    public void showAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                if (paramDialogInterface != null) {
                                    if (networkAlertCalled)
                                        networkAlertCalled = false;
                                    paramDialogInterface.dismiss();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        // the network alert is shown only once until it is dismissed
        if (title.equals(getString(R.string.network))) {
            if (!networkAlertCalled) {
                networkAlertCalled = true;
                alert.show();
            }
        } else alert.show();

    }

    boolean isOnline() {
        try {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progressBar.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                tv_pause_msg.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                System.out.println("check invisible 5");
                progressBar.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                im_thumb_nail.setVisibility(View.INVISIBLE);
                rl_thumb_nail.setVisibility(View.INVISIBLE);
                if (videoView.isPlaying()) {
                    videoView.start();
                } else {
                    videoView.pause();
                }
                progressBar.setVisibility(View.INVISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                progressBar.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                progressBar.setVisibility(View.VISIBLE);
                break;

            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                System.out.println("check invisible 6");
                progressBar.setVisibility(View.INVISIBLE);
                im_thumb_nail.setVisibility(View.INVISIBLE);
                rl_thumb_nail.setVisibility(View.INVISIBLE);
                im_next_play.setVisibility(View.INVISIBLE);
                im_re_play.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }

        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        return false;

    }

    private void infoNotAvailable(MediaPlayer mp) {
        progressBar.setVisibility(View.INVISIBLE);
        im_thumb_nail.setVisibility(View.INVISIBLE);
        rl_thumb_nail.setVisibility(View.INVISIBLE);
        im_next_play.setVisibility(View.INVISIBLE);
        im_re_play.setVisibility(View.INVISIBLE);
        videoView.start();
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (folder.isDirectory()) {
            for (File f : files) {
                deleteFolder(f);
            }
        }
        folder.delete(); // a plain file, or a folder that has been emptied above
    }

    // key generation

    private void toGenerateKey() {
        SecretKeyFactory factory = null;
        try {
            factory = SecretKeyFactory
                    .getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PBEKeySpec spec = new PBEKeySpec(encryptKey.toCharArray(),
                GetBytes(SaltKey), 1000, 384);
        SecretKey secretKey = null;
        try {
            secretKey = factory.generateSecret(spec);
        } catch (InvalidKeySpecException e) {

            e.printStackTrace();
        }
        iv_key = new SecretKeySpec(secretKey.getEncoded(), "AES");
        s_key = new byte[32];
        s_iv = new byte[16];
        System.arraycopy(secretKey.getEncoded(), 0, s_key, 0, 32);
        System.arraycopy(secretKey.getEncoded(), 32, s_iv, 0, 16);
    }

    // UTF-16LE style bytes of the first 19 characters: each byte followed by a zero byte
    static byte[] GetBytes(String s) {

        byte[] b = new byte[38];

        int index = 0;

        for (int i = 0; i < 19; i++) {

            b[index] = (byte) s.getBytes()[i];

            b[index + 1] = (byte) 0;

            index += 2;

        }

        return b;

    }


    public static byte[] decryptNew(byte[] data, byte[] arrgetKey, byte[] iv) {

        String trasformation = "AES/CBC/PKCS7Padding";
        Cipher aesCipher = null;
        byte[] decodedFile = new byte[0];
        try {
            aesCipher = Cipher.getInstance(trasformation);
            SecretKeySpec aesKey = new SecretKeySpec(arrgetKey, "AES");

            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(
                    iv));

            decodedFile = aesCipher.doFinal(data);

            Log.d("Encrypt", "decrypt() returned: " + decodedFile);

            return decodedFile;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return decodedFile;

    }


    public void randomIntger() {
        Random rand = new Random();
        /*
        * Generate a random number from 0 to 99999
        * */
        randomInt = rand.nextInt(100000);
    }

    public void InvisibleKeyboard(MediaController ctlr) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public void VisibleKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
        }

    }

    public void cleartext() {
        InvisibleKeyboard(ctlr);
        et_search_edit.setCursorVisible(false);
        et_search_edit.setText("");

        searchQueryString = et_search_edit.getText().toString();

        im_search_close.setVisibility(View.INVISIBLE);
        searchCloseButton = false;
    }

    public void textvisible() {
        et_search_edit.setCursorVisible(true);
        im_search_close.setVisibility(View.VISIBLE);
        searchCloseButton = true;

    }

    @Override
    public void setEmptyMsg(boolean b) {
        isSet = b;
    }


    public void ccFullScreenVisibiltyInPhone() {

        // access the imageButtons
        if (frame != null) {
            view_cc_fullScreen = ((Activity) context)
                    .getLayoutInflater()
                    .inflate(R.layout.enlarge_cc_controllers, null);
            ib_image_cc_fullscreen_demo = (ImageButton) view_cc_fullScreen
                    .findViewById(R.id.ib_image_cc_fullscreen);
            ib_image_backto_fullscreen_demo = (ImageButton) view_cc_fullScreen
                    .findViewById(R.id.ib_image_backto_fullscreen);

            ib_image_cc_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cc_status) {
                                cc_status = false;
                                subTitleEnabled = false;

                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs);
                            } else {
                                cc_status = true;
                                subTitleEnabled = true;
                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs_selected);
                            }
                            subtitle(cc_status);

                        }
                    });
            ib_image_backto_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (ctlr != null)
                                ctlr.hide();

                            ib_image_backto_fullscreen_demo
                                    .setVisibility(View.INVISIBLE);
                            ib_image_cc_fullscreen_demo
                                    .setVisibility(View.INVISIBLE);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            isFullScreen = false;
                            rl_Title_and_description_holder
                                    .setVisibility(View.VISIBLE);
                            rl_settings_list_holder.setVisibility(View.VISIBLE);

                            ll_titleWrapper.setVisibility(View.VISIBLE);

                            if (subTitleEnabled) {
                                im_cc_button
                                        .setImageResource(R.drawable.cc_selected);
                                cc_status = true;
                            } else {
                                im_cc_button.setImageResource(R.drawable.cc);
                                cc_status = false;
                            }

                            frame.removeView(view_cc_fullScreen);
                            showSystemUI();
                        }
                    });

            if (subTitleEnabled) {
                ib_image_cc_fullscreen_demo
                        .setImageResource(R.drawable.cc_fs_selected);
                cc_status = true;
            } else {
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
                cc_status = false;
            }
            frame.addView(view_cc_fullScreen);
            isViewAdded = true;
        }

    }

    public void ccFullScreenVisibilityControl() {
        // access the imageButtons
        if (frame != null) {

            view_cc_fullScreen = ((Activity)context).getLayoutInflater().inflate(R.layout.enlarge_cc_controllers, null);
            ib_image_cc_fullscreen_demo = (ImageButton) view_cc_fullScreen.findViewById(R.id.ib_image_cc_fullscreen);
            ib_image_backto_fullscreen_demo = (ImageButton) view_cc_fullScreen.findViewById(R.id.ib_image_backto_fullscreen);

            ib_image_cc_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (cc_status) {
                                cc_status = false;
                                subTitleEnabled = false;

                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs);
                            } else {
                                cc_status = true;
                                subTitleEnabled = true;
                                ib_image_cc_fullscreen_demo
                                        .setImageResource(R.drawable.cc_fs_selected);
                            }
                            subtitle(cc_status);

                        }
                    });
            ib_image_backto_fullscreen_demo
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switchFromFullscreenToNormalView();
                        }
                    });

            if (subTitleEnabled) {
                ib_image_cc_fullscreen_demo
                        .setImageResource(R.drawable.cc_fs_selected);
                cc_status = true;
            } else {
                ib_image_cc_fullscreen_demo.setImageResource(R.drawable.cc_fs);
                cc_status = false;
            }

           frame.addView(view_cc_fullScreen);

        }

    }


    public String getDescrptnValue() {
        return descrptnValue;
    }

    public void setDescrptnValue(String descrptnValue) {
        this.descrptnValue = descrptnValue;
    }

}
