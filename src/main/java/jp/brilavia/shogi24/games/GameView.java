/*
 * Draws a shogi board, two piece stands, two player labels and two countdown timers as drawables,
 * and turns taps into moves or record navigation. setStandPosition must run before measuring or
 * drawing, because it creates every drawable and places it in a base layout 320 units wide;
 * onMeasure then scales those bounds to the available space and centers them with horizontal
 * padding. While input is locked, swipes and taps on the board call the controller to move through
 * a record. Otherwise a tap picks an origin square or stand piece, a second tap picks a target
 * that controller.scoreMove checks, and a tap on the PieceStand overlay decides promotion before
 * controller.requestMove. The flags selectMode, pendingMove and moveAnimating record which of
 * these steps is current, with selectedCells as the origin and selectedCell as the target.
 */
package jp.brilavia.shogi24.games;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.accessibility.d_2;
import app.render.EnumOrdinal;

import app.render.BoardDrawable;
import app.render.Board;
import app.render.GameListener;
import app.render.KifuRecord;
import app.render.LabelDrawable;
import app.render.LabelLayout;
import app.render.StandPosition;
import app.render.PieceStand;
import app.render.PieceType;
import app.render.Resettable;
import app.render.ScaledBitmapDrawable;
import ui.GameFormatter;

import java.util.HashMap;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class GameView extends View {

    static final d_2 LOG = new d_2(GameView.class);

    /**
     * Loaded once from a string-array resource in the constructor and handed out unchanged by
     * getRankOrdinal.
     */
    private final String[] rankOrdinal;
    private GameController controller;
    private BoardDrawable board;
    private LabelLayout standView;
    private LabelLayout standViewOpposite;
    private LabelDrawable playerInfoView;
    private LabelDrawable playerInfoViewOpposite;
    private TimerDrawable countDownView;
    private TimerDrawable countDownViewOpposite;
    private StandPosition standPosition = StandPosition.HORIZONTAL;
    /**
     * Never null: the setter substitutes the shared empty listener for null.
     */
    private GameListener scaleListener = NO_SCALE_LISTENER;
    /**
     * Keyed by PieceType and refilled by updatePieceBitmaps whenever the layout is rebuilt or the
     * piece set changes.
     */
    private HashMap blackPieceBitmaps = new HashMap();
    private HashMap whitePieceBitmaps = new HashMap();
    private Bitmap standBitmap = null;
    /**
     * Scale of the current bounds relative to the base layout; onMeasure divides by it so bounds
     * that are already scaled are not scaled twice.
     */
    private float drawScale = 1.0F;
    private boolean flipped;
    /**
     * True while taps choose an origin or target; refreshBoard keeps board highlights while it is
     * set.
     */
    private boolean selectMode = false;
    /**
     * Set once an origin is chosen, so the next board tap is read as the move target.
     */
    private boolean pendingMove = false;
    /**
     * True while the moveAnimation overlay waits for the promotion tap.
     */
    private boolean moveAnimating = false;
    PieceStand moveAnimation;
    /**
     * Target of the move as returned by board.squareAt.
     */
    private int[] selectedCell;
    /**
     * Origin of the move: a two-element board square, or a one-element array when a stand piece is
     * chosen.
     */
    private int[] selectedCells;
    /**
     * Set by a locked-mode swipe so the following lift does not also step through the record.
     */
    private boolean dragging;
    private float touchStartX;
    private boolean standLowMemory;
    private boolean inputLocked;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rankOrdinal = getResources().getStringArray(R.array.rank_ordinal);
    }

    private static final GameListener NO_SCALE_LISTENER = new EmptyListener();

    /**
     * Rescales one drawable's bounds: the old left padding (scrollX) is removed before scaling and
     * the new padding added after, while vertical edges are only scaled. For example, left 27 with
     * scrollX 0, scale 2 and padding 10 gives 27*2+10 = 64.
     */
    private static void scaleBounds(Drawable d, float scale, int scrollX, int paddingLeft) {
        Rect bounds = d.copyBounds();
        int l = Math.round((bounds.left - scrollX) * scale) + paddingLeft;
        int t = Math.round(bounds.top * scale);
        int r = Math.round((bounds.right - scrollX) * scale) + paddingLeft;
        int b = Math.round(bounds.bottom * scale);
        d.setBounds(l, t, r, b);
    }

    /**
     * Clears highlights on both stands and the board, then redraws.
     */
    public final void clearBoardSelection() {
        standViewOpposite.reset();
        board.reset();
        standView.reset();
        invalidate();
    }

    public final void disableTouch() {
        inputLocked = true;
    }

    public final void enableTouch() {
        inputLocked = false;
    }

    /**
     * Toggles orientation, re-renders the board bitmap, caches the view at low quality and plays
     * the inverse_board animation. It then swaps the two player labels' bounds; the timers' bounds
     * are swapped only while countDownView has no message set.
     */
    public final void flipBoard() {
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
        flipped ^= true;
        board.resetBitmap();
        buildDrawingCache(true);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.inverse_board);
        anim.setAnimationListener(new ClearCacheAnimationListener(this));
        startAnimation(anim);
        Rect b = playerInfoView.copyBounds();
        playerInfoView.setBounds(playerInfoViewOpposite.getBounds());
        playerInfoViewOpposite.setBounds(b);
        if (countDownView.message == null) {
            b = countDownView.copyBounds();
            countDownView.setBounds(countDownViewOpposite.getBounds());
            countDownViewOpposite.setBounds(b);
        }
    }

    /**
     * Renders the view into a new bitmap 320*drawScale wide and getViewHeight tall, painting the
     * parent's background first. Without a parent the bitmap is returned blank.
     */
    public Bitmap getBoardPicture() {
        Bitmap b = Bitmap.createBitmap(Math.round(drawScale * 320), getViewHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        ViewParent p = getParent();
        if (p == null)
            return b;
        Drawable d = ((View) p).getBackground();
        d.draw(c);
        onDraw(c);
        return b;
    }

    /**
     * Yields the height of the board's current bounds.
     */
    public float getBoardTop() {
        return board.getBounds().height();
    }

    public int getCountDownHeight() {
        return countDownViewOpposite.getBounds().height();
    }

    /**
     * Returns null for a type the chosen side's map does not hold.
     */
    public final Drawable getPieceBitmap(PieceType t, boolean isBlack) {
        return (Drawable) (isBlack ? blackPieceBitmaps : whitePieceBitmaps).get(t);
    }

    public final int getTimeLeft(boolean isBlack) {
        return (isBlack ? countDownView : countDownViewOpposite).getTimeLeft();
    }

    /**
     * Returns the elapsed seconds of the given side's timer.
     */
    public final int getElapsedSeconds(boolean isBlack) {
        return (isBlack ? countDownView : countDownViewOpposite).getElapsedSeconds();
    }

    public final void stopCountDowns() {
        countDownViewOpposite.stop();
        countDownView.stop();
    }

    public float getDrawScale() {
        return drawScale;
    }

    public GameController getGameController() {
        return controller;
    }

    public KifuRecord getKif() {
        return controller.game;
    }

    public final float[] toPixelPoints(int[] cells) {
        return board.squareToPoint(cells);
    }

    public String[] getRankOrdinal() {
        return rankOrdinal;
    }

    public Bitmap getStandBitmap() {
        return standBitmap;
    }

    public StandPosition getStandPosition() {
        return standPosition;
    }

    public int getStandWidth() {
        return standView.getBounds().width();
    }

    public float getTextHeight() {
        return playerInfoViewOpposite.getBounds().height();
    }

    /**
     * Total scaled height of the vertical stack: the board plus the two stands in VERTICAL mode,
     * or the two player labels in HORIZONTAL mode. At scale 1 this is 272+22+22 = 316 for
     * HORIZONTAL and 335+35+35 = 405 for VERTICAL, the divisors onMeasure uses.
     */
    public int getViewHeight() {
        int h = board.getBounds().height();
        if (standPosition == StandPosition.VERTICAL) {
            h += standView.getBounds().height();
            h += standViewOpposite.getBounds().height();
        } else {
            h += playerInfoView.getBounds().height();
            h += playerInfoViewOpposite.getBounds().height();
        }
        return h;
    }

    public final boolean isFlipped() {
        return flipped;
    }

    public final boolean isStandLowMemory() {
        return standLowMemory;
    }

    /**
     * Board highlights are cleared unless a selection is in progress.
     */
    public final void refreshBoard() {
        if (!selectMode)
            board.reset();
        invalidate();
    }

    @Override
    public final void invalidate(Rect dirty) {
        super.invalidate(dirty);
    }

    /**
     * Highlights the record's last-moved square; a negative square means no last move, so the
     * highlight is cleared instead.
     */
    public final void refreshMoveHighlight() {
        d_2.d();
        int square = getKif().getLastSquare();
        if (square < 0)
            board.reset();
        else
            board.selectSquare(square);
        invalidate();
    }

    /**
     * Rebuilds every drawable for the given layout. drawScale returns to 1 and the padding to 0,
     * so the next onMeasure scales from base coordinates again.
     */
    public final void setStandPosition(StandPosition pos, boolean selMode) {
        flipped = false;
        standPosition = pos;
        selectMode = selMode;
        drawScale = 1.0F;
        setPadding(0, 0, 0, 0);
        board = new BoardDrawable(this);
        standView = new LabelLayout(this, pos, true);
        standViewOpposite = new LabelLayout(this, pos, false);
        playerInfoView = new LabelDrawable(this, pos, true);
        playerInfoViewOpposite = new LabelDrawable(this, pos, false);
        countDownView = new TimerDrawable(this, true);
        countDownViewOpposite = new TimerDrawable(this, false);
        // Stands sit to the left and right of the board, with a label and a timer of width 22*2.5
        // = 55 above and below it, spanning 316 units of height.
        if (pos == StandPosition.HORIZONTAL) {
            int countDownWidth = (int) (22 * 2.5F);
            int countDownHeight = 22;
            playerInfoViewOpposite.setBounds(70, 0, 320, countDownHeight);
            countDownViewOpposite.setBounds(0, 0, countDownWidth, countDownHeight);
            board.setBounds(27, 22, 293, 294);
            standViewOpposite.setBounds(0, 22, 27, 218);
            standView.setBounds(293, 98, 320, 294);
            playerInfoView.setBounds(70, 294, 320, 316);
            countDownView.setBounds(0, 294, countDownWidth, 316);
        } else if (pos == StandPosition.VERTICAL) {
            int textHeight = (int) (35 * 0.4F);
            int countDownWidth = (int) (18 * 2.5F);
            int countDownHeight = 18;
            playerInfoViewOpposite.setBounds(231, 0, 320, textHeight);
            countDownViewOpposite.setBounds(231, 17, 231 + countDownWidth, 17 + countDownHeight);
            board.setBounds(0, 35, 320, 370);
            // Bottom edge of the board, 35+335 = 370, where the lower stand and label start.
            int top = 35 + board.getBounds().height();
            standViewOpposite.setBounds(0, 0, 231, 35);
            standView.setBounds(89, top, 320, top + 35);
            playerInfoView.setBounds(0, top, 89, top + textHeight);
            int countDownTop = top + 17;
            countDownView.setBounds(0, countDownTop, countDownWidth, countDownTop + countDownHeight);
        }
        updatePieceBitmaps();
        standLowMemory = false;
    }

    public final void updatePieceBitmaps() {
        // The "PgIx" preference picks the piece set; set cat takes image columns cat*2 (black) and
        // cat*2+1 (white), so cat 2 uses columns 4 and 5.
        int cat = Lanrinia24App.getInstance().getIntPref("PgIx");
        Resources r = getResources();
        System.gc();
        PieceType[] types = Board.ALL_TYPES;
        // Fills the first 14 entries of Board.ALL_TYPES.
        for (int i = 0; i < 14; i++) {
            PieceType t = types[i];
            // each piece has a black and a white image per selected piece set
            blackPieceBitmaps.put(t, new ScaledBitmapDrawable(r, PieceType.PIECE_IMAGES[t.ordinal()][0 | (cat << 1)]));
            whitePieceBitmaps.put(t, new ScaledBitmapDrawable(r, PieceType.PIECE_IMAGES[t.ordinal()][1 | (cat << 1)]));
        }
    }

    /**
     * Accepting TimerDrawable instances lets the timers invalidate and schedule themselves through
     * this view.
     */
    @Override
    protected final boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr) || dr instanceof TimerDrawable;
    }

    /**
     * Stops the chosen side's timer, sets its remaining seconds, then refreshes the last-move
     * highlight, which also invalidates the view.
     */
    public final void updateCountDown(int second, boolean isBlack) {
        TimerDrawable td;
        if (isBlack) {
            td = countDownView;
        } else {
            td = countDownViewOpposite;
        }
        td.stop();
        td.setRemaining(second);
        refreshMoveHighlight();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Drawing order sets the layering: board first, then the moving piece overlay, then
        // stands, labels and timers on top.
        board.draw(canvas);
        // A local copy keeps the null check and the draw on the same object.
        PieceStand t = moveAnimation;
        if (t != null)
            t.draw(canvas);
        standView.draw(canvas);
        standViewOpposite.draw(canvas);
        playerInfoView.draw(canvas);
        playerInfoViewOpposite.draw(canvas);
        countDownView.draw(canvas);
        countDownViewOpposite.draw(canvas);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSpec = View.MeasureSpec.getSize(widthMeasureSpec);
        // Leaves a resource-defined margin below the board out of the height used for scaling.
        int hSpec = View.MeasureSpec.getSize(heightMeasureSpec) -
                getResources().getDimensionPixelSize(R.dimen.min_margin_under_board);
        if (wSpec <= 0)
            return;
        // Largest scale at which the whole layout fits; for example 720x632 in HORIZONTAL gives
        // min(2.25, 2) = 2.
        float scale = Math.min(wSpec / 320.0F, hSpec / (standPosition == StandPosition.HORIZONTAL ? 316.0F : 405.0F));
        if (drawScale != scale) {
            int scrollX = getPaddingLeft();
            // Bounds are already at drawScale, so only the ratio to the new scale is applied.
            float relativeScale = scale / drawScale;
            Rect r = board.getBounds();
            // center the board horizontally when there is room to spare
            int d = wSpec - Math.round((r.left + r.right - 2 * scrollX) * relativeScale);
            if (d < 4)
                d = 0;
            else
                d /= 2;
            scaleBounds(board, relativeScale, scrollX, d);
            scaleBounds(standView, relativeScale, scrollX, d);
            scaleBounds(standViewOpposite, relativeScale, scrollX, d);
            scaleBounds(playerInfoView, relativeScale, scrollX, d);
            scaleBounds(playerInfoViewOpposite, relativeScale, scrollX, d);
            scaleBounds(countDownView, relativeScale, scrollX, d);
            scaleBounds(countDownViewOpposite, relativeScale, scrollX, d);
            drawScale = scale;
            // The padding stored here is what getPaddingLeft returns on the next rescale, letting
            // scaleBounds remove it.
            setPadding(d, 0, d, 0);
        }
        setMeasuredDimension(wSpec, getViewHeight());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX(), y = event.getY();
        // While locked, horizontal swipes and board taps move through the record and every event
        // is consumed.
        if (inputLocked) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = x;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag of more than one cell width counts as a swipe: rightward calls
                    // seekToLast, leftward calls discardGame.
                    float limit = board.getCellWidth();
                    if (x - touchStartX > limit) {
                        controller.seekToLast();
                        controller.refreshMenu();
                        dragging = true;
                    } else if (touchStartX - x > limit) {
                        controller.discardGame();
                        controller.refreshMenu();
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging)
                        break;
                    if (board.containsPoint(x, y)) {
                        int[] cells = board.squareAt(x, y);
                        // A tapped square whose first index is above 5 steps back one move and one
                        // below 5 steps forward; index 5 does nothing, and each step is skipped at
                        // the record's start or end respectively.
                        if (cells != null && cells[0] > 5 && !getKif().isAtStart()) {
                            controller.seekByAndRefresh(-1);
                        } else if (cells != null && cells[0] < 5 && !getKif().isAtEnd()) {
                            controller.seekByAndRefresh(1);
                        }
                    }
            }
            invalidate();
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                break;
            case MotionEvent.ACTION_UP:
                if (selectMode) {
                    // When flipped, a board tap is replaced by board.centerOffset's result before
                    // any hit testing.
                    if (flipped && board.containsPoint(x, y)) {
                        float[] p = board.centerOffset(x, y);
                        x = p[0];
                        y = p[1];
                    }
                    boolean targetSelected = false;
                    // With an origin pending, a board tap is taken as the target.
                    if (pendingMove && board.containsPoint(x, y)) {
                        selectedCell = board.squareAt(x, y);
                        // A tap on the board outside any square drops the origin and keeps select
                        // mode on.
                        if (selectedCell == null) {
                            selectMode = true;
                            board.reset();
                            selectedCells = null;
                        } else if (selectedCells != null &&
                                (selectedCell[0] != selectedCells[0] ||
                                        ((selectedCell.length != 1 || selectedCells.length != 1) &&
                                                (selectedCell.length != selectedCells.length || selectedCell[1] != selectedCells[1])))) {
                            int score = controller.scoreMove(selectedCells, selectedCell);
                            // Score 1 accepts the target; any other score clears the highlight and
                            // shows its message.
                            if (score == 1) {
                                board.selectAt(x, y);
                                targetSelected = true;
                            } else {
                                Context c = getContext();
                                String message;
                                switch (EnumOrdinal.of(score)) {
                                    case 0:
                                    case 1:
                                    case 3:
                                        message = "";
                                        break;
                                    case 4:
                                        message = c.getString(R.string.TwoFuIsAFoulAnotherMove);
                                        break;
                                    case 5:
                                        message = c.getString(R.string.PieceWithNoPotentialMovementIsAFoulAnotherMove);
                                        break;
                                    case 6:
                                        message = c.getString(R.string.UchiFuTumeIsAFoulAnotherMove);
                                        break;
                                    case 7:
                                        message = c.getString(R.string.LeaveACheckIsAFoulAnotherMove);
                                        break;
                                    case 8:
                                        message = c.getString(R.string.CheckSennichiteIsAFoulAnotherMove);
                                        break;
                                    default:
                                        message = c.getString(R.string.Foul);
                                        break;
                                }
                                // Scores 0, 1 and 3 produce an empty message and keep the origin
                                // selected; every other score also clears the origin.
                                controller.showMessage(message);
                                selectMode = true;
                                board.reset();
                                if (!TextUtils.isEmpty(message))
                                    selectedCells = null;
                            }
                        }
                    }
                    if (targetSelected) {
                        boolean promotable;
                        // When tryAutoMove returns true, a one-cell PieceStand showing the
                        // origin's piece is placed on the target to await the promotion tap; when
                        // it returns false, both stands are reset and no overlay appears.
                        if (!controller.tryAutoMove(selectedCells, selectedCell)) {
                            promotable = false;
                        } else {
                            PieceType piece = board.pieceAt(selectedCells);
                            int cellWidth = board.getCellWidth();
                            int cellHeight = board.getCellHeight();
                            moveAnimation = new PieceStand(this, cellWidth, cellHeight, piece);
                            int[] target = selectedCell;
                            if (flipped) {
                                // square as seen from the other side of the board
                                target = new int[]{9 - target[0] + 1, 9 - target[1] + 1};
                            }
                            moveAnimation.setPosition(target);
                            promotable = true;
                        }
                        // Either way the origin/target steps end here; only the overlay path
                        // leaves moveAnimating set.
                        moveAnimating = promotable;
                        pendingMove = false;
                        selectMode = false;
                        if (!promotable) {
                            Resettable[] stands = {standViewOpposite, standView};
                            for (Resettable r : stands)
                                r.reset();
                        }
                    } else {
                        boolean originSelected = false;
                        boolean isPlayerFirst = controller.isPlayerFirst();
                        // Old highlights on both stands and the board are cleared before the new
                        // tap is tested.
                        clearStandSelections();
                        int[] cells = board.squareAt(x, y);
                        if (cells != null) {
                            // Tapping the currently chosen board square again deselects it.
                            if (selectedCells != null && cells[0] == selectedCells[0] &&
                                    cells.length == 2 && selectedCells.length == 2 &&
                                    selectedCells[1] == cells[1]) {
                                board.reset();
                                selectedCells = null;
                                originSelected = false;
                            } else if (board.isLegalMove(cells, isPlayerFirst)) {
                                selectedCells = board.selectAt(x, y);
                                originSelected = true;
                            } else {
                                originSelected = false;
                            }
                        } else {
                            int standLeft = standView.getBounds().left, standTop = standView.getBounds().top;
                            // Only the player's own stand is tested for a dropped piece.
                            cells = standView.standSquareAt(x, y);
                            if (cells != null) {
                                // Tapping the chosen stand piece again deselects it.
                                if (selectedCells != null && cells[0] == selectedCells[0] &&
                                        selectedCells.length == 1) {
                                    standView.reset();
                                    selectedCells = null;
                                    originSelected = false;
                                } else if (standView.canSelectStand(cells, isPlayerFirst)) {
                                    selectedCells = standView.standSelectAt(x, y);
                                    originSelected = true;
                                } else {
                                    originSelected = false;
                                }
                            }
                        }
                        // A failed pick also clears every highlight and cancels any pending
                        // target.
                        if (originSelected) {
                            pendingMove = true;
                        } else {
                            clearStandSelections();
                            pendingMove = false;
                        }
                    }
                } else if (moveAnimating) {
                    // The second tap lands on the promotion overlay; a tap outside its cells is
                    // ignored.
                    int[] cells = moveAnimation.hitTest(x, y);
                    if (cells != null) {
                        boolean promote = cells[0] == 0;
                        // Squares are 1-based, so the index is (second-1)*9 + first-1; origin
                        // {7,7} gives 60.
                        int fromIdx = (selectedCells[1] - 1) * 9 + selectedCells[0] - 1;
                        int toIdx = (selectedCell[1] - 1) * 9 + selectedCell[0] - 1;
                        PieceType pt = getKif().pieceTypeAt(fromIdx);
                        if (promote) {
                            // The piece type is replaced by the promoted type at the same index of
                            // the six promotable base types; a type not in that list is sent
                            // unchanged.
                            for (int index = 0; index < 6; index++) {
                                if (Board.PROMOTABLE_BASE_TYPES[index] == pt) {
                                    if (promote)
                                        pt = Board.PROMOTED_TYPES[index];
                                    break;
                                }
                            }
                            controller.requestMove(fromIdx, toIdx, pt);
                            clearSelection();
                        } else {
                            controller.requestMove(fromIdx, toIdx, pt);
                            clearSelection();
                        }
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Stops both timers and drops any selection or overlay.
     */
    public final void resetBoardState() {
        countDownViewOpposite.stop();
        countDownView.stop();
        clearSelection();
    }

    /**
     * Resets selection state and the overlay but leaves drawable highlights to
     * clearStandSelections or clearBoardSelection.
     */
    public final void clearSelection() {
        moveAnimation = null;
        pendingMove = false;
        selectMode = false;
        moveAnimating = false;
        selectedCells = null;
    }

    public void setCountAudible(boolean audible) {
        countDownView.setSoundEnabled(audible);
        countDownViewOpposite.setSoundEnabled(audible);
    }

    public void setGameController(GameController c) {
        this.controller = c;
    }

    /**
     * White's name and rating go on the opposite label, black's on the player's own label.
     */
    public void setGameStatus(KifuRecord game) {
        playerInfoViewOpposite.setLabel(game.getWhiteName(), game.getWhiteRating());
        playerInfoView.setLabel(game.getBlackName(), game.getBlackRating());
    }

    /**
     * In replay, the opponent timer shows the room name in the room's colour, and the own timer
     * shows the localized time condition in grey (Color.GRAY). Otherwise both timers are reset to
     * their remaining times.
     */
    public void setGameState(KifuRecord game, boolean replay) {
        String roomMessage = null;
        int roomColor = 0;
        int ownColor = Color.GRAY;
        String timeCondition = game.getTimeCondition();
        String ownMessage = null;
        if (replay) {
            String room = game.getRoom();
            roomMessage = GameFormatter.getRoomName(getContext(), room);
            roomColor = GameFormatter.getRoomColor(getResources(), room);
            ownMessage = Lanrinia24App.localizeValue(getResources(), Lanrinia24App.NORMAL_WAITS, R.array.play_time_replay, "", timeCondition);
        }
        setGameStatus(game);
        TimerDrawable target = countDownViewOpposite;
        int remain = game.getWhiteRemainTime();
        // roomMessage is set only in replay, so outside replay the timer is reset to the game's
        // time condition.
        if (roomMessage == null) {
            target.reset(timeCondition, remain);
        } else {
            target.setMessage(roomMessage, roomColor);
        }
        target = countDownView;
        remain = game.getBlackRemainTime();
        if (ownMessage == null) {
            target.reset(timeCondition, remain);
        } else {
            target.setMessage(ownMessage, ownColor);
        }
    }

    public void setOnScaleChangeListener(GameListener l) {
        this.scaleListener = (l == null) ? NO_SCALE_LISTENER : l;
    }

    /**
     * Same as setGameState outside replay: both timers are reset to the game's time condition and
     * each side's remaining time.
     */
    public void setPlayGame(KifuRecord game) {
        setGameStatus(game);
        TimerDrawable target = countDownViewOpposite;
        int remain = game.getWhiteRemainTime();
        target.reset(game.getTimeCondition(), remain);
        target = countDownView;
        remain = game.getBlackRemainTime();
        target.reset(game.getTimeCondition(), remain);
    }

    public void setSelect(boolean mode) {
        selectMode = mode;
    }

    public void setStandBitmap(Bitmap bitmap) {
        standBitmap = bitmap;
    }

    public void setStandLowMemory(boolean lowMemory) {
        standLowMemory = lowMemory;
    }

    /**
     * Clears highlights on both stands and on the board.
     */
    public final void clearStandSelections() {
        Resettable[] list = {standViewOpposite, board, standView};
        for (Resettable r : list)
            r.reset();
    }

    /**
     * Re-renders the board, recycles the stand bitmap if one is held and clears the low-memory
     * flag before redrawing.
     */
    public final void releaseStandBitmap() {
        board.renderBoard();
        if (standBitmap != null) {
            standBitmap.recycle();
            standBitmap = null;
        }
        standLowMemory = false;
        invalidate();
    }

    /**
     * myColor turns select mode on or off, and myTurn chooses whether the player's own timer or
     * the opponent's starts.
     */
    public final void setCountDownSelected(boolean myTurn, boolean myColor) {
        setSelect(myColor);
        (myTurn ? countDownView : countDownViewOpposite).start();
    }
}
