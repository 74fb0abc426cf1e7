/*
 * Logs in a seeded account, opens MyTwodimensionalcode and checks what the screen loads for that
 * account. For the new student it waits until the QR image is a BitmapDrawable, compares the
 * record fields, then decodes the bitmap with ZXing to prove the code carries the user's id after
 * a fixed prefix. For an account without a record it expects an error toast, and the back button
 * must close the screen.
 */
package com.talnotra.sais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** MyTwodimensionalcode: a new student's own record and QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentCodeTest {

	@Test
	public void newStudentSeesTheRecordAndTheCodeOfTheUserId() throws Exception {
		// The User returned by login supplies the id that the decoded code must end with.
		int id = Run.login(Run.NEW_STUDENT).getId();
		MyTwodimensionalcode screen = Run.start(MyTwodimensionalcode.class);
		View root = screen.getWindow().getDecorView();
		ImageView code = screen.findViewById(R.id.code_image);
		// The code image is set asynchronously, so the wait lasts until the view's drawable is a
		// BitmapDrawable.
		Run.until(() -> code.getDrawable() instanceof BitmapDrawable);
		assertEquals("赵敏", Run.text(root, R.id.mytwocode_newstudent_name));
		assertEquals("2015000101", Run.text(root, R.id.mytwocode_tzsbh_text));
		assertEquals("北苑1-101", Run.text(root, R.id.mytwocode_xsqs_text));
		Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// One ARGB int per pixel, row-major with a stride equal to the width, which is the layout
		// RGBLuminanceSource reads.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// decode throws if it finds no QR code in the image, which fails the test just as a wrong
		// payload would.
		assertEquals("jdtNewStudent_" + id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
	}

	@Test
	public void userWithNoRecordIsToldAndCanGoBack() {
		Run.login(Run.STUDENT);
		MyTwodimensionalcode screen = Run.start(MyTwodimensionalcode.class);
		View root = screen.getWindow().getDecorView();
		// Only the prefix of the toast is compared, and the null check covers the time before any
		// toast has appeared.
		Run.until(() -> Run.toast() != null && Run.toast().startsWith("你登记的身份证及录取通知书号有误"));
		assertEquals("我的二维码", Run.text(root, R.id.main_textView));
		Run.click(root, R.id.slidingmenu_menu_copy);
		// The title bar's left button must call finish on this screen.
		assertTrue(screen.isFinishing());
	}
}
