/*
 * Tests the inquiry form reached through the main screen's drawer. setUp starts a backend server,
 * logs in and opens the form, and screen returns whichever fragment fills the content container.
 * One test sends text and returns from the sent screen. One sends nothing and checks the server's
 * error under a red-bordered field, along with the error dialog. One releases held answers after
 * the user has moved to another screen.
 */
package jp.solvadex.Main.Inquiry;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGradientDrawable;

import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import jp.solvadex.AppDriver;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

import static jp.solvadex.AppDriver.click;
import static jp.solvadex.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
    /**
     * setUp assigns both fields before each test.
     */
    private BackendServer server;
    private NavigationActivity main;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        main = AppDriver.login();
        AppDriver.drawer(main, "ご意見");
    }

    private Object screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    @Test
    public void sentTextShowsTheSentScreenWhoseButtonGivesANewEmptyForm() {
        AppDriver.type(main, R.id.inquiry_detail, "社内報をもっと読みたいです");
        click(main.findViewById(R.id.inquiry_send_button));
        waitFor("the sent screen", () -> screen() instanceof InquirySentFragment);
        // The server's inquiries table holds the sent text as its first row.
        assertEquals("社内報をもっと読みたいです", server.table("inquiries").get(0).get("inquiry").getAsString());
        assertTrue(AppDriver.texts(main.findViewById(R.id.container_content)).contains("ご意見を送信しました。ありがとうございました。"));

        // The back button on the sent screen gives a fresh form whose field is empty.
        click(main.findViewById(R.id.back_button));
        assertTrue(screen() instanceof InquiryFragment);
        assertEquals("", ((EditText) main.findViewById(R.id.inquiry_detail)).getText().toString());
    }

    @Test
    public void emptyTextShowsTheServersErrorUnderARedFieldAndTheErrorDialog() {
        // Nothing has been typed, so the server rejects the empty text.
        click(main.findViewById(R.id.inquiry_send_button));
        TextView error = main.findViewById(R.id.inquiry_error);
        waitFor("the error", () -> error.isShown());
        assertEquals("ご意見を入力してください", error.getText().toString());
        // The field's background must be a GradientDrawable for this cast; a stroke width of 2 in
        // red marks the error.
        ShadowGradientDrawable border = extract((GradientDrawable) main.findViewById(R.id.inquiry_detail).getBackground());
        assertEquals(2, border.getStrokeWidth());
        assertEquals(ContextCompat.getColor(main, R.color.colorRed), border.getStrokeColor());
        assertTrue(AppDriver.dialogTexts().contains("エラーが発生しました。入力内容を確認してください。"));
        assertTrue(screen() instanceof InquiryFragment);
        // The rejection stores nothing.
        assertTrue(server.table("inquiries").isEmpty());
    }

    @Test
    public void answersAfterLeavingShowNothing() {
        // The rejection of an empty text, and then a failure, comes after the user went on to another screen.
        CountDownLatch answer = AppDriver.hold("inquiries/send");
        click(main.findViewById(R.id.inquiry_send_button));
        AppDriver.drawer(main, "共有フォルダ");
        answer.countDown();
        AppDriver.settle();
        // Returning to the form before the second round puts the field and the send button back on
        // screen.
        AppDriver.drawer(main, "ご意見");
        answer = AppDriver.hold("inquiries/send");
        AppDriver.type(main, R.id.inquiry_detail, "社内報をもっと読みたいです");
        click(main.findViewById(R.id.inquiry_send_button));
        AppDriver.drawer(main, "共有フォルダ");
        // Stopping the server while the answer is held makes the second round end in a failure.
        server.stop();
        answer.countDown();
        // No assertion follows, so the test passes unless a late answer throws.
        AppDriver.settle();
    }
}
