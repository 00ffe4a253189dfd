/*
 * Turns typed EAN-13 digits into a barcode image and lets the user save that image as a PNG in a
 * folder they pick. submit checks the checksum and renders the code at half the screen width. On
 * success it stores the bitmap and the digits in fields, and save reads them back. Until a render
 * succeeds, save does nothing.
 */
package com.milavio.qrcode.ui.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.FilePicker;
import cn.qqtheme.framework.util.StorageUtils;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.milavio.qrcode.R;
import com.milavio.qrcode.util.BitmapUtil;
import com.milavio.qrcode.util.InputMethodUtil;
import com.milavio.qrcode.util.PixelUtil;
import com.milavio.qrcode.zxing.CustomEAN13Writer;

import java.io.File;

/**
 * 描述：条形码编码，当前使用的是EAN-13
 */
public class EncodeBarcodeActivity extends EncodeBaseActivity implements OnClickListener {
	private EditText etBarcode;
	private Bitmap bitmap;
	/** The code that bitmap shows; the saved file is named after it. */
	private String barcode;
	private View btnSave;
	private ImageView icon;
	/**
	 * Set once in initViews and used by createBarcodeBitmap to size the render, so initViews must
	 * run before any submit.
	 */
	private int screenWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encode_barcode);
		initViews();
	}

	private void initViews() {
		screenWidth = PixelUtil.getWidth(this);
		btnSave = findViewById(R.id.btn_encode_save);
		btnSave.setOnClickListener(this);
		findViewById(R.id.btn_encode_submit).setOnClickListener(this);
		findViewById(R.id.btn_encode_reset).setOnClickListener(this);
		etBarcode = (EditText) findViewById(R.id.et_encode_barcode);
		icon = (ImageView) findViewById(R.id.imageView1);
	}

	private void reset() {
		etBarcode.setText("");
	}

	private void submit() {
		// checkEditIsNull already shows its own toast and shake, so an empty field only needs an
		// early return here.
		if (checkEditIsNull(etBarcode, "条形码不能为空")) {
			return;
		}
		try {
			// A false checksum and a FormatException end the same way, with a toast, a shake and
			// no change to the image or fields already shown.
			boolean isMatch = CustomEAN13Writer
					.checkStandardUPCEANChecksum(etBarcode.getText().toString()
							.trim());
			if (!isMatch) {
				showToask(btnSave, "条形码格式错误", 1000);
				showShakeAnim(etBarcode);
				return;
			}
		} catch (FormatException e) {
			e.printStackTrace();
			showToask(btnSave, "条形码格式错误", 1000);
			showShakeAnim(etBarcode);
			return;
		}

		// The keyboard is hidden and focus cleared only after validation passes, so on bad input
		// the user can keep typing.
		Bitmap temp = createBarcodeBitmap(etBarcode.getText().toString().trim());
		InputMethodUtil.HideForce(getApplicationContext(), etBarcode);
		etBarcode.clearFocus();
		if (temp != null) {
			icon.setImageBitmap(temp);
			bitmap = temp;
			barcode = etBarcode.getText().toString().trim();
			btnSave.setVisibility(View.VISIBLE);
		} else {
			// Clearing bitmap makes save a no-op, so an older image cannot be saved after a failed
			// render.
			bitmap = null;
			showToask(btnSave, "生成失败");
			btnSave.setVisibility(View.GONE);
		}
	}
	
	
	private Bitmap createBarcodeBitmap(String content){
		//生成矩阵,编码时直接指定大小
		try {
			// Both sizes are half the screen width, so a 1080-pixel-wide screen asks for a 540 by
			// 540 matrix.
			BitMatrix matrix = new CustomEAN13Writer().encodeAndRender(content, screenWidth/2, screenWidth/2);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Each set module becomes an opaque black pixel and each unset one white, so
					// the bitmap needs no transparency.
					if (matrix.get(y, x)) {
						pixels[x * width + y] = Color.BLACK;
					} else {
						pixels[x * width + y] = Color.WHITE;
					}
				}

			}

			Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_encode_reset:
			reset();
			break;
		case R.id.btn_encode_submit:
			submit();
			break;
		case R.id.btn_encode_save:
			save();
			break;
		default:
			break;
		}

	}

	/**
	 * 保存图片
	 */
	private void save() {
		// bitmap is null before the first successful submit or after a failed one, and then the
		// button press is ignored.
		if (null != bitmap) {
			// 0: 选择目录
			FilePicker picker = new FilePicker(this, 0);
			// The picker opens at the external storage root, and the chosen folder path arrives in
			// onFilePicked.
			picker.setRootPath(StorageUtils.getExternalRootPath());
			picker.setItemHeight(30);
			picker.setOnFilePickListener(new FilePicker.OnFilePickListener() {
				@Override
				public void onFilePicked(String currentPath) {
					// The file name is the code the image was made from, whatever the text is now.
					String imageAbsPath = currentPath + File.separator
							+ barcode + ".png";
					File file = new File(imageAbsPath);
					boolean isSave = BitmapUtil.savaBitmap(bitmap, file);
					if (isSave) {
						showToask(btnSave, "文件成功保存在" + imageAbsPath,
								Toast.LENGTH_LONG);
					} else {
						showToask(btnSave, "文件保存失败");
					}
				}
			});
			picker.show();
		}
	}

}
