/*
 * Shows a QR code built from the "String" extra of the launching intent. The user can restyle it
 * with a logo, a watermark text and background and square colors, then save it to a chosen folder
 * or share it as a PNG. Each styling handler first changes one of logoBitmap, watermark, qrBgColor
 * or qrFgColor and then calls createQrCode. That method rebuilds the whole image from content plus
 * those fields on an io thread and hands the result back to the main thread. The latest result is
 * kept in bitmap, which saveFile writes out and which is also copied into tmpFile for the share
 * intent.
 */
package com.milavio.qrcode.ui.encode;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.FilePicker;
import cn.qqtheme.framework.util.StorageUtils;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.milavio.qrcode.R;
import com.milavio.qrcode.app.Constant;
import com.milavio.qrcode.ui.base.CommonBaseActivity;
import com.milavio.qrcode.util.BitmapUtil;
import com.milavio.qrcode.util.LogUtils;
import com.milavio.qrcode.util.PixelUtil;
import com.milavio.qrcode.util.PreferenceUtils;
import com.milavio.qrcode.util.QrCodeUtils;
import com.milavio.qrcode.util.StringUtils;
import com.milavio.qrcode.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as its own click listener for the six buttons bound in initViews; onClick dispatches on
 * the view id.
 */
public class EncodeResultActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * Text that gets encoded; each createQrCode run reads it again, so it must be set before the
     * first run at the end of initViews.
     */
    private String content;
    private ImageView icon;
    /**
     * PNG bytes of the last image passed through addShuiyin, set in both of its branches.
     */
    private byte[] data;
    /**
     * Created by getDefaultIntent; the background write in createQrCode updates this intent and
     * tmpFile, so it relies on getDefaultIntent having set both first.
     */
    private Intent shareIntent;
    private File tmpFile;
    /**
     * Image currently shown; saveFile writes it, and getShareFileUri substitutes the launcher icon
     * while it is still null.
     */
    private Bitmap bitmap;

    /**
     * Target edge length in pixels for generated codes, taken from PixelUtil.getWidth; a logo crop
     * is requested at one fifth of it.
     */
    private int qrcodeWidth;

    /**
     * Corner radius and border width in pixels for the rounded overlay in CreateColorQrcode, equal
     * to 5 dp.
     */
    private float roundSize;
    //选择水印的dialog
    private AlertDialog waterMarkDialog;
    //选择背景色的dialog
    private AlertDialog bgColorPickerDialog;
    //选择前景的dialog
    private AlertDialog fgColorPickerDialog;
    /**
     * 判断是选择背景色还是前景,true选择背景色;false选择方块色
     */
    private boolean isSelectBgColor;

    private static final String KEY_NO_MORE_QRCODE_BG_FG_TIPS = "key_no_more_qrcode_bgfg_tips";
    /**
     * Loaded from preferences in initViews; once true, the color buttons open their pickers
     * directly and skip the contrast notice.
     */
    private boolean isNoMoreShowBgFgTips = false;

    /**
     * 二维码的背景色
     */
    private int qrBgColor = Color.WHITE;
    /**
     * 二维码的方块色
     */
    private int qrFgColor = Color.BLACK;

    /**
     * 水印文字
     */
    private String watermark;
    private Button btnEmbellish;
    private Button btnSave;

    private Paint paint;
    private static final int REQUEST_CODE_LOGO_PHOTO = 2;
    private static final int REQUEST_CODE_LOGO_PHOTO_CUT = 3;
    private static final int REQUEST_CODE_BG_PHOTO = 4;
    private Bitmap defaultBitmap;
    private Bitmap logoBitmap;
    private CustomProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encode_result);


        // Read before initViews, because initViews ends by generating the code from this field.
        content = getIntent().getStringExtra("String");
        initViews();
    }

    private void initViews() {
        pDialog = new CustomProgressDialog(this);
        pDialog.setMessage("正在生成二维码，请稍候");


        qrcodeWidth = PixelUtil.getWidth(this);
        roundSize = PixelUtil.dp2px(this, 5);

        // The watermark starts from the "watermark" entry of the default shared preferences; an
        // empty value means no watermark is drawn.
        watermark = PreferenceManager.getDefaultSharedPreferences(this).getString("watermark", "");
        icon = (ImageView) findViewById(R.id.imageView1);
        btnSave = (Button) findViewById(R.id.btn_encode_submit);
        btnSave.setText("保存");
        btnSave.setOnClickListener(this);

        btnEmbellish = (Button) findViewById(R.id.btn_encode_reset);
        btnEmbellish.setOnClickListener(this);

        findViewById(R.id.btn_water_mark).setOnClickListener(this);
        findViewById(R.id.btn_encode_bg_pic).setOnClickListener(this);
        findViewById(R.id.btn_encode_bg_color).setOnClickListener(this);
        findViewById(R.id.btn_encode_fg_color).setOnClickListener(this);

        isNoMoreShowBgFgTips = PreferenceUtils.getBoolean(activity,KEY_NO_MORE_QRCODE_BG_FG_TIPS, false);

        createQrCode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reusing the activity keeps the current logo, watermark and colors; only the encoded text
        // is replaced before regenerating.
        content = intent.getStringExtra("String");
        createQrCode();

    }

    private void createQrCode(){
        // The progress dialog is shown before work starts and dismissed by whichever consumer
        // runs, success or error.
        pDialog.show();
        Flowable.just(content)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull String s) throws Exception {
                        LogUtils.d("createQrCode() call" + ((Looper.getMainLooper() == Looper.myLooper())?"主线程":"非主线程"));

                        // The mapper ignores its argument and reads content, logoBitmap, watermark
                        // and both colors as they stand when it runs on the io thread.
                        Bitmap qrBitmap;
                        // With no logo chosen the plain code is built; otherwise the logo variant
                        // gets the same width and colors.
                        if (logoBitmap == null){
                            qrBitmap = QrCodeUtils.createQRCode(content, qrcodeWidth,qrBgColor,qrFgColor);
                        }else {
                            qrBitmap = QrCodeUtils.createQRCodeWithLogo(EncodeResultActivity.this, content, qrcodeWidth, logoBitmap,qrBgColor,qrFgColor);
                        }
                        // A non-empty watermark is drawn in the square color so that it matches
                        // the code; an empty one returns the code unchanged.
                        if (TextUtils.isEmpty(watermark)){
                            LogUtils.d("createQrCode() 生成成功" + System.currentTimeMillis());
                            return qrBitmap;
                        }else{
                            return QrCodeUtils.addWaterMark(activity, qrBitmap, watermark,qrFgColor);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull final Bitmap resultBitmap) throws Exception {
                        LogUtils.d("createQrCode() 回调" + ((Looper.getMainLooper() == Looper.myLooper())?"主线程":"非主线程"));
                        pDialog.dismiss();
                        // A failed generation only shows a toast (in the error consumer below); the
                        // previous bitmap and the share file stay as they were.
                        if (resultBitmap == null){
                            showToask(btnSave,"生成失败");
                        }else {
                            icon.setImageBitmap(resultBitmap);
                            // Stored so that saveFile and getShareFileUri work with the image that
                            // is on screen.
                            EncodeResultActivity.this.bitmap = resultBitmap;

                            // Writes the new image to tmpFile off the main thread so the file
                            // behind the share intent matches what is displayed; any exception
                            // thrown here is ignored.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpFile));
                                        BitmapUtil.savaBitmap(resultBitmap, tmpFile);
                                    }catch (Exception e){

                                    }
                                }
                            }).start();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // The mapper returns null when the code cannot be made, which ends the chain here.
                        pDialog.dismiss();
                        showToask(btnSave,"生成失败");
                    }
                });
    }



    /**
     * Decodes a code image from bytes, shrinks the given photo to one fifth of the code width and
     * draws it centered on a copy of the code. With null bytes the photo is returned unchanged.
     */
    public Bitmap CreateColorQrcode(byte[] qrcodeBytes, Bitmap bitmap, boolean isround) {
        if (qrcodeBytes == null) {
            return bitmap;
        }

        Bitmap qrcode = BitmapFactory.decodeByteArray(qrcodeBytes, 0, qrcodeBytes.length);
        // Both inputs are copied to ARGB_8888 with the mutable flag so they can be scaled and
        // drawn on.
        qrcode = qrcode.copy(Bitmap.Config.ARGB_8888, true);

        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap resultBitmap = Bitmap.createBitmap(qrcode);
        Canvas canvas = new Canvas(resultBitmap);

        int QRwidth = qrcode.getWidth();
        int QRheight = qrcode.getHeight();
        int photoWidth = bitmap.getWidth();
        int phoHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Using the same factor on both axes keeps the photo's aspect ratio. A 1000 px wide code
        // and a 400 px wide photo give 1000 / 5 / 400 = 0.5, so the photo becomes 200 px wide.
        matrix.postScale(QRwidth / 5f / photoWidth, QRwidth / 5f / photoWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, photoWidth, phoHeight, matrix, true);
        // With isround false the scaled photo is drawn with square corners and no border.
        if (isround) {
            // Rounds the corners, adds a white border roundSize px thick, then rounds again so
            // the border itself has rounded corners.
            bitmap = BitmapUtil.addStokeBitamp(BitmapUtil.getRoundedCornerBitmap(bitmap, roundSize),
                    (int) roundSize, Color.WHITE);
            bitmap = BitmapUtil.getRoundedCornerBitmap(bitmap, roundSize);
        }

        // Sizes are read again because rounding and the border change them.
        photoWidth = bitmap.getWidth();
        phoHeight = bitmap.getHeight();
        Paint paint = new Paint();
        // Centers the overlay: for the 1000 px code and a 200 px overlay, the left edge is (1000 -
        // 200) / 2 = 400; the integer division drops half pixels.
        canvas.drawBitmap(bitmap, Math.abs(QRwidth - photoWidth) / 2, Math.abs(QRheight - phoHeight) / 2, paint);

        canvas.save();
        canvas.restore();

        return resultBitmap;
    }

    // 添加水印
    private Bitmap addShuiyin(Bitmap bitmap1, String shuiyin) {
        // Without watermark text the input bitmap is returned as is, but its PNG bytes are still
        // stored in data, so both branches leave data matching the returned image.
        if (StringUtils.isEmpty(shuiyin)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
            bitmap1.compress(CompressFormat.PNG, 0, baos);
            data = baos.toByteArray();
            return bitmap1;
        }
        int w = bitmap1.getWidth();
        int h = bitmap1.getHeight();
        // Drawing happens on a fresh bitmap of the same size, so the input bitmap is left
        // untouched.
        Bitmap icon = Bitmap.createBitmap(w, h, Config.ARGB_8888);// 建立一个空的BItMap
        Canvas canvas = new Canvas(icon);// 初始化画布绘制的图像到icon上
        Paint photoPaint = new Paint(); // 建立画笔
        photoPaint.setDither(true); // 获取跟清晰的图像采样
        photoPaint.setFilterBitmap(true);// 过滤一
        Rect src = new Rect(0, 0, w, h);// 创建一个指定的新矩形的坐标
        Rect dst = new Rect(0, 0, w, h);// 创建一个指定的新矩形的坐标
        canvas.drawBitmap(bitmap1, src, dst, photoPaint);// 将原图画到canvas上
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        // The text is 10 sp, bold and black, independent of the chosen code colors.
        textPaint.setTextSize(PixelUtil.sp2px(getBaseContext(), 10));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
        // 测量使用了多少像素
        float bounds = textPaint
                .measureText(shuiyin, 0, shuiyin.length());
        FontMetrics fm = textPaint.getFontMetrics();
        // The offset is the line height from top to descent, rounded up, plus 2 px, and the
        // baseline sits half that distance above the bottom. With descent - top = 13.4, the offset
        // is 14 + 2 = 16 and the baseline is at h - 8.
        int baseline = (int) Math.ceil(fm.descent - fm.top) + 2;
        // Horizontal centering: for w = 1000 and text 100 px wide, x = 500 - 50 = 450.
        canvas.drawText(shuiyin, w / 2 - bounds / 2, h - baseline / 2,
                textPaint);

        canvas.save();
        canvas.restore();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        icon.compress(CompressFormat.PNG, 0, baos);
        data = baos.toByteArray();
        return icon;
    }


    /**
     * 创建以五彩二维码为分享内容的intent
     */
    @Override
    public Intent getDefaultIntent() {
        // A single-stream image/png send whose stream points at tmpFile; createQrCode rewrites
        // that same file after each successful generation.
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareFileUri());
        return shareIntent;
    }

    /**
     * 获得分享的文件uri
     */
    private Uri getShareFileUri() {
        // The share file is tmp.png under the disk cache path, and the directory is created first
        // when it does not exist.
        String dir = Constant.getDiskCachePath(activity);
        String shareFilePath = dir + "/tmp.png";
        try {
            tmpFile = new File(dir);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
            tmpFile = new File(shareFilePath);
            // Before any code has been generated the launcher icon is written instead, so the file
            // gets image content from the start.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            }
            BitmapUtil.savaBitmap(bitmap, tmpFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Uri.fromFile(new File(shareFilePath));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_encode_bg_color:
                // isSelectBgColor tells the notice dialog's confirm button which picker to open
                // next.
                isSelectBgColor = true;
                // Until the notice has been confirmed or turned off, the contrast notice comes
                // before the picker.
                if (isNoMoreShowBgFgTips){
                    showBgColorPickerDialog();
                }else{
                    showBgFgNoticeDialog();
                }
                break;

            case R.id.btn_encode_fg_color:
                isSelectBgColor = false;
                if (isNoMoreShowBgFgTips){
                    showFgColorPickerDialog();
                }else{
                    showBgFgNoticeDialog();
                }
                break;

            case R.id.btn_encode_bg_pic:
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_BG_PHOTO);
                break;


            // This button picks a logo; the choice comes back in onActivityResult under
            // REQUEST_CODE_LOGO_PHOTO.
            case R.id.btn_encode_reset:
                Intent intentLogo = new Intent(Intent.ACTION_PICK, null);
                intentLogo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentLogo, REQUEST_CODE_LOGO_PHOTO);
                break;
            //保存二维码图片
            case R.id.btn_encode_submit:
                // Saving needs both storage permissions; when they are missing, the outcome of the
                // request arrives in onPermissionsGranted or onPermissionsDenied.
                if (EasyPermissions.hasPermissions(activity,permissions)) {
                    saveFile();
                }else {
                    EasyPermissions.requestPermissions(activity, "需要存储权限，才能保存二维码", REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS, permissions);
                }
                break;

            case R.id.btn_water_mark:
                showWaterMarkDialog();
                break;

            default:
                break;
        }
    }



    /**
     * 显示水印的dialog
     */
    private void showWaterMarkDialog() {
        // Built once and reused, so the EditText keeps the last typed text between openings.
        if (waterMarkDialog == null){
            View rootView = View.inflate(this, R.layout.dialog_encode_result_water_marker,null);
            final EditText etWater = (EditText) rootView.findViewById(R.id.et_water_marker);
            waterMarkDialog = new AlertDialog.Builder(this)
                    .setTitle("水印设置")
                    .setView(rootView)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Any text, including an empty one, replaces the watermark; empty
                            // means the next code is drawn without one.
                            watermark = etWater.getText().toString();
                            createQrCode();
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .create();
        }
        waterMarkDialog.show();
    }

    /**
     * Asks an external crop activity for a square crop of size by size pixels, returned inline as
     * a bitmap. Returns false without starting anything when no activity handles the crop action.
     */
    private boolean startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (isAvailable(activity, intent)) {
            intent.setDataAndType(uri, "image/*");
            //设置调到到剪裁界面可点击或可缩放
            intent.putExtra("crop", "true");
            // aspectX,aspectY是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪裁图片的宽高
            intent.putExtra("outputX", size);
            intent.putExtra("outputY", size);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_LOGO_PHOTO_CUT);
            return true;
        }
        return false;
    }

    /**
     * 判断Intent是否可用
     */
    public boolean isAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the intent under default-category matching.
        return list.size() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_LOGO_PHOTO) {
                // A crop is tried first at one fifth of the code width, for example 216 px when
                // the width is 1080; only when no crop activity exists is the picked image loaded
                // directly.
                if (!startPhotoZoom(data.getData(), qrcodeWidth / 5)) {
                    Uri uri = data.getData();
                    // Without a crop, the file path is looked up through the MediaStore DATA
                    // column of the picked Uri and then loaded with Universal Image Loader.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);  //获取照片路径

                    cursor.close();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheOnDisk(false).cacheInMemory(false).build();
                    // Loaded at about 300 by 300 px with disk and memory caching turned off.
                    ImageLoader.getInstance().loadImage("file://" + picturePath, new ImageSize(300, 300)
                            , options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    if (failReason.getCause() != null)
                                        failReason.getCause().printStackTrace();
                                    showToask(btnSave,"生成失败");
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // The loaded image becomes the logo for every later
                                    // regeneration until another one replaces it.
                                    logoBitmap = bitmap;
                                    if (logoBitmap == null)
                                        showToask(btnSave,"生成失败");
                                    else {
                                        createQrCode();
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }


                            });
                }
                return;
            }
            if (requestCode == REQUEST_CODE_LOGO_PHOTO_CUT) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The crop activity returns the bitmap in the "data" extra because return-data
                    // was requested in startPhotoZoom.
                    logoBitmap = extras.getParcelable("data");
                    if (logoBitmap == null) {
                        showToask(btnSave,"生成失败");
                    } else {
                        createQrCode();
                    }
                }
            }

        }
    }


    /**
     * 选择二维码背景色的dialog
     */
    private void showBgColorPickerDialog() {
        // Built on first use; initialColor takes qrBgColor only at that first build.
        if (bgColorPickerDialog == null){
            bgColorPickerDialog = ColorPickerDialogBuilder
                                    .with(activity)
                                    .setTitle("二维码背景颜色")
                                    .initialColor(qrBgColor)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                    .density(12)
                                    .setPositiveButton("确定", new ColorPickerClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            // Applying a color regenerates the code; cancel only
                                            // closes the dialog.
                                            qrBgColor = selectedColor;
                                            createQrCode();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .build();

        }
        bgColorPickerDialog.show();
    }

    /**
     * 选择二维码方块色的dialog
     */
    private void showFgColorPickerDialog() {
        // Built on first use, like the background picker; initialColor takes qrFgColor only then.
        if (fgColorPickerDialog == null){
            fgColorPickerDialog = ColorPickerDialogBuilder
                                    .with(activity)
                                    .setTitle("二维码方块颜色")
                                    .initialColor(qrFgColor)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                    .density(12)
                                    .setPositiveButton("确定", new ColorPickerClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            qrFgColor = selectedColor;
                                            createQrCode();

                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .build();
        }
        fgColorPickerDialog.show();
    }

    /**
     * 背景色和前景色太相近的提示dialog
     */
    private void showBgFgNoticeDialog(){


        // 显示对话框
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("背景色和前景色如果太接近，可能导致识别率低或者无法识别")
                .setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turning the notice off is persisted, but this button opens no picker;
                        // the next color tap goes straight to it.
                        PreferenceUtils.putBoolean(activity,KEY_NO_MORE_QRCODE_BG_FG_TIPS,true);
                        isNoMoreShowBgFgTips = true;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming suppresses the notice for the rest of this activity instance
                        // without saving that choice, then opens the picker selected by
                        // isSelectBgColor.
                        isNoMoreShowBgFgTips = true;
                        dialog.dismiss();
                        if (isSelectBgColor) {
                            showBgColorPickerDialog();
                        } else {
                            showFgColorPickerDialog();
                        }
                    }
                })
                .show();

    }


    /**
     * 保存图片到SD卡
     */
    private void saveFile(){
        // Lets the user pick a folder under the external storage root; the image is written there
        // as a PNG named after the current time.
        FilePicker filePicker = new FilePicker(this, 0);
        filePicker.setRootPath(StorageUtils.getExternalRootPath());
        filePicker.setItemHeight(30);
        filePicker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
            @Override
            public void onFilePicked(String currentPath) {
                //currentPath是上面选择的文件夹路径
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                // The name is a 14-digit yyyyMMddHHmmss timestamp, so two saves to one folder
                // within the same second get the same name.
                String savePath = currentPath + File.separator + sdf.format(date) + ".png";
                File imageFile = new File(savePath);

                // Writes whatever image the bitmap field holds at the moment of the pick.
                if (BitmapUtil.savaBitmap(bitmap,imageFile)){
                    showToask(btnSave, "文件成功保存在" + savePath, Toast.LENGTH_LONG);
                }else{
                    showToask(btnSave, "文件保存失败");
                }
            }
        });
        filePicker.show();
    }



    /**
     * pub.dev.EasyPermissions
     */
    private static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Request code passed to requestPermissions in onClick.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSIONS = 1;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The only permission request made here is for saving, so a grant goes straight to the
        // folder picker.
        saveFile();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the app settings dialog; an ordinary denial does
        // nothing until the next save tap.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.rationale_storage_ask_again)
                    .build()
                    .show();
        }
    }

}
