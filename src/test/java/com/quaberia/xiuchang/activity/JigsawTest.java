/*
 * Has the star start jigsaw puzzles through the stub server's HTTP API and checks the game dialog
 * a viewer sees. begin asks for a 3 by 2 puzzle and waits for the JigsawGameDialog. tap turns a
 * cell index into a touch at the centre of that cell, and the solving loops swap tiles into order
 * with pairs of taps. The tests cover a win by the logged-in viewer, a guest who loses to another
 * viewer, a viewer who gave up and a puzzle solved too late. The screens are closed after each
 * test.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.widget.game.Jigsaw.JigsawGameDialog;
import com.quaberia.xiuchang.widget.game.Jigsaw.JigsawGrid;
import com.quaberia.xiuchang.widget.game.Jigsaw.JigsawView;
import com.quaberia.xiuchang.widget.game.Jigsaw.TimedImageDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The jigsaw game: a puzzle the star starts opens for the viewer, who solves it by swapping tiles and wins. */
@RunWith(RobolectricTestRunner.class)
public class JigsawTest {

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @After
    public void close() {
        LiveScreens.closeAll();
    }

    @Test
    public void aThreeByTwoPuzzleIsSolvedByTapsAndTheSolverSeesTheWinImage() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");

        Dialog game = begin();
        assertEquals("奖品：玫瑰", ((TextView) game.findViewById(R.id.id_award)).getText().toString());
        JigsawView board = (JigsawView) game.findViewById(R.id.jigsaw);
        // Reads the board's grid field by reflection to learn its size and tile order.
        Field field = JigsawView.class.getDeclaredField("grid");
        field.setAccessible(true);
        JigsawGrid grid = (JigsawGrid) field.get(board);
        assertEquals(3, grid.getColumns());
        assertEquals(2, grid.getRows());
        Screens.advance(2000);
        // Two seconds of clock time show as two seconds on the timer.
        assertEquals("用时：2秒", ((TextView) game.findViewById(R.id.id_jigsaw_time)).getText().toString());

        // Tap two tiles to swap them, cell by cell of a board 3 wide and 2 high.
        int[] tiles = grid.getTiles();
        // Fixes one cell at a time: for cell i it looks further on for tile i and swaps the two
        // with two taps. The inner loop ends only once tiles[i] equals i, so it relies on the taps
        // changing this array. With tiles 1,0,2,3,4,5, cell 0 finds tile 0 at cell 1, and one swap
        // sorts the board.
        for (int i = 0; i < tiles.length; i++) {
            for (int j = i + 1; tiles[i] != i; j++) {
                if (tiles[j] == i) {
                    tap(board, i);
                    tap(board, j);
                }
            }
        }
        String steps = ((TextView) game.findViewById(R.id.id_jigsaw_step)).getText().toString();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimedImageDialog);
        ImageView result = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.id_image);
        assertEquals(R.drawable.img_jigsaw_win, shadowOf(result.getDrawable()).getCreatedFromResId());
        // The step label, minus its first three characters, must appear between 用 and 步 in the
        // chat's win line.
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window)
                .contains("用" + steps.substring(3) + "步完成了拼图"));
    }

    @Test
    public void aGuestWhoseGameAnotherViewerWinsSeesTheNoWinImage() throws Exception {
        // No login, so the viewer is a guest.
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        begin();
        // A second puzzle started while the first is on screen is ignored, and the result still shows.
        begin();
        // Viewer 1024001 claims the win through the server with 9 steps.
        LiveScreens.call("live/puzzle_win/" + token(1024001L) + "/10001?step=9");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimedImageDialog);
        ImageView result = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.id_image);
        assertEquals(R.drawable.img_jigsaw_no_win, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertTrue(LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("用9步完成了拼图"));
    }

    @Test
    public void aViewerWhoGaveUpSeesNoResult() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveActivity live = LiveScreens.enter(10001L, "小雨");
        Dialog game = begin();
        // Tapping the complete button closes the game, and this viewer has given up.
        game.findViewById(R.id.id_jigsaw_complete).performClick();
        assertFalse(game.isShowing());
        LiveScreens.call("live/puzzle_win/" + token(1024001L) + "/10001?step=9");
        Screens.waitFor(() -> LiveScreens.lines(live, R.id.integrated_channels_chat_window).contains("用9步完成了拼图"));
        // The win reaches the chat, but no result image opens for this viewer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimedImageDialog);
    }

    @Test
    public void aPuzzleSolvedAfterTheTimeRanOutStaysLostAndClaimsNoWin() throws Exception {
        LiveScreens.logIn("demo@example.com", "123456");
        LiveScreens.enter(10001L, "小雨");
        Dialog game = begin();
        JigsawView board = (JigsawView) game.findViewById(R.id.jigsaw);
        Field field = JigsawView.class.getDeclaredField("grid");
        field.setAccessible(true);
        int[] tiles = ((JigsawGrid) field.get(board)).getTiles();
        // Moves the clock on 302000 ms before any tile is swapped, so the solve comes after the
        // time ran out.
        Screens.advance(302000);

        for (int i = 0; i < tiles.length; i++) {
            for (int j = i + 1; tiles[i] != i; j++) {
                if (tiles[j] == i) {
                    tap(board, i);
                    tap(board, j);
                }
            }
        }
        ImageView hint = (ImageView) game.findViewById(R.id.id_jigsaw_hint_img);
        // The hint shows the fail image even though the tiles are now in order.
        assertEquals(R.drawable.img_jigsaw_fail, shadowOf(hint.getDrawable()).getCreatedFromResId());
        long end = System.currentTimeMillis() + 1000;
        // One second of real time lets any win request reach the server.
        Screens.waitFor(() -> System.currentTimeMillis() > end);
        // The room's puzzle is still set on the server, so no win was recorded.
        assertTrue(StubServers.store().rooms.get(10001L).puzzle != null);
    }

    /** The star starts a puzzle of 3 columns and 2 rows; returns its game once it shows. */
    private static Dialog begin() throws Exception {
        // Sent with the star's own token; column and row set the 3 by 2 board that tap assumes.
        LiveScreens.call("live/puzzle_begin/" + token(10001L) + "/10001?title=%E7%8E%AB%E7%91%B0&column=3&row=2");
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof JigsawGameDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static String token(long userId) {
        Store store = StubServers.store();
        synchronized (store) {
            // Issues a token for the user under the store's lock, so the test can call the API as
            // that user.
            return store.issueToken(store.users.get(userId));
        }
    }

    private static void tap(JigsawView board, int cell) {
        // cell % 3 is the column and cell / 3 the row; cell 4 lands at x = 1.5 × width / 3, half
        // the width, and y = 1.5 × height / 2, three quarters of the height.
        float x = (cell % 3 + 0.5f) * board.getWidth() / 3;
        float y = (cell / 3 + 0.5f) * board.getHeight() / 2;
        // A down followed by an up at the same point makes one tap.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
