/*
 * Draws a preview chess board from a FEN string and opens GameActivity when the board is tapped.
 * initialize loads the starting position and sets up the paints. onSizeChanged must run before any
 * drawing, because it builds the 64 square rectangles and the piece bitmaps scaled to one square,
 * and it fixes the view's height at eight squares. onDraw walks squares and boardPieces in the
 * same index order, painting each square and then any piece on it, and it adds a full-view overlay
 * while a press is held. onTouchEvent keeps touchDown and lastTouchDownTime between events so it
 * can tell a short tap from a long or dragged press.
 */
package com.tallevik.shatrang_tactics;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewBoard extends View {

    /**
     * Passed to FenCodec.parseFen each time a FEN is loaded, both in initialize and in setFen.
     */
    ChessBoard board;
    /**
     * Holds one entry per square, in the same order as squares. An entry is 0 for an empty square;
     * otherwise it is a piece drawable resource id, which onDraw matches against the twelve piece
     * drawables.
     */
    int[] boardPieces;

    /**
     * onSizeChanged fills it row by row from the top, so the entry for row r and column c sits at
     * index r * 8 + c.
     */
    Rect[] squares; // 64 squares on a chess board
    Paint darkPaint, lightPaint;
    Paint piecePaint;
    Paint selectedPaint;
    Paint placeholderPaint;
    public int tacticId;
    Rect bounds;

    /**
     * Wall-clock milliseconds of the last ACTION_DOWN, which ACTION_UP compares against to decide
     * whether the press was a tap.
     */
    private long lastTouchDownTime;

    MainActivity parentActivity;

    String fen;
    boolean touchDown;

    OvalShape ovalShape;

    private float squareWidth, squareHeight;
    /**
     * These hold color resource ids, not color values. onDraw resolves them on every pass, so a
     * change shows up at the next redraw.
     */
    public int lightSquare = R.color.lightsquare_2;
    public int darkSquare = R.color.darksquare_2;

    /**
     * Keys are a color letter followed by a piece letter, from "wp" to "bq", and each bitmap is
     * scaled to one square; the map is rebuilt on every size change.
     */
    Map<String, Bitmap> pieceBitmaps;

    int selectedSquare = -1;
    List<Integer> legalMoves;

    int cat;
    Context context;

    Paint clickPaint;

    public void setTacticId(int id, int badMoves) {
        tacticId = id;
    }
    
    public boolean isTouchDown() {
        return touchDown;
    }

    public ChessBoard getBoard() {
        return board;
    }

    public int getCat() {
        return cat;
    }

    public MainActivity getParentActivity() {
        return parentActivity;
    }

    public int getTacticId() {
        return tacticId;
    }

    /**
     * Scratch counters for the loop in onDraw, which resets both at the start of every draw.
     */
    int squareIndex = 0;
    int parity = 0;

    public PreviewBoard(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public PreviewBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public PreviewBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreviewBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initialize();
    }

    /**
     * Runs from every constructor, so the paints, the square array and the starting position all
     * exist before any layout or draw.
     */
    public void initialize() {
        darkPaint = new Paint();
        lightPaint = new Paint();
        piecePaint = new Paint();
        selectedPaint = new Paint();
        selectedPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.selectedPiece));
        piecePaint.setFilterBitmap(true);
        piecePaint.setAntiAlias(true);
        placeholderPaint = new Paint();
        placeholderPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.movePlaceHolder_1));
        placeholderPaint.setAntiAlias(true);

        darkPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, darkSquare));
        lightPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, lightSquare));

        // Only the array is created here; the Rect objects come from onSizeChanged.
        squares = new Rect[64];
        board = new ChessBoard();

        // The standard chess starting position, shown until setFen supplies another.
        fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        boardPieces = FenCodec.parseFen(fen, board);

        legalMoves = new ArrayList<>();

        ovalShape = new OvalShape();
        clickPaint = new Paint();
        clickPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.clickColor));
        touchDown = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colors are re-resolved on each draw, so setColorOpt and the square setters only need an
        // invalidate.
        darkPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, darkSquare));
        lightPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, lightSquare));

        // parity chooses which branch colors the current square, and it flips at each multiple of
        // 8. Trace: index 0 takes the parity-0 branch, comes out light and sets parity to 1.
        // Indexes 1 to 7 then give dark on odd and light on even. Index 8 still takes the parity-1
        // branch, whose multiple-of-8 case gives dark, and parity returns to 0. Index 16 takes the
        // parity-0 branch and gives light. So row 0 starts light, row 1 starts dark, and so on.
        parity = 0;
        squareIndex = 0;
        for (Rect square : squares) {
            Paint paint;
            if(parity == 0) {
                if(squareIndex % 8 == 0)
                    parity = 1;

                if(squareIndex % 2 == 0 && squareIndex % 8 != 0)
                    paint = darkPaint;
                else
                    paint = lightPaint;
            }
            else {
                if(squareIndex % 8 == 0)
                    parity = 0;

                if(squareIndex % 2 != 0 || squareIndex % 8 == 0)
                    paint = darkPaint;
                else
                    paint = lightPaint;
            }

            canvas.drawRect(square, paint);

            // At most one of the twelve checks matches, since each compares against a different
            // drawable id; the bitmap's top-left corner is placed at the square's top-left corner.
            if(boardPieces[squareIndex] != 0) {
                if (boardPieces[squareIndex] == R.drawable.chess_plt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wp"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_nlt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wn"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_blt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wb"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_rlt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wr"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_klt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wk"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_qlt45) {
                    canvas.drawBitmap(pieceBitmaps.get("wq"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_pdt45) {
                    canvas.drawBitmap(pieceBitmaps.get("bp"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_ndt45) {
                    canvas.drawBitmap(pieceBitmaps.get("bn"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_bdt45) {
                    canvas.drawBitmap(pieceBitmaps.get("bb"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_rdt45) {
                    canvas.drawBitmap(pieceBitmaps.get("br"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_kdt45) {
                    canvas.drawBitmap(pieceBitmaps.get("bk"), square.left, square.top, piecePaint);
                }
                if (boardPieces[squareIndex] == R.drawable.chess_qdt45) {
                    canvas.drawBitmap(pieceBitmaps.get("bq"), square.left, square.top, piecePaint);
                }
            }

            squareIndex++;
        }
        // Drawn last, so the click color covers squares and pieces alike.
        if(isTouchDown())
            canvas.drawRect(0, 0, getWidth(), getHeight(), clickPaint);

    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec as well, so the measured view is as tall as
        // it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // Square size comes from the width alone. For example, w = 800 gives 100 px squares, and
        // index 9 (row 1, column 1) becomes Rect(100, 100, 200, 200).
        squareWidth = w / 8.0f;
        squareHeight = squareWidth;
        int index = 0;
        for(int rank = 0; rank < 8; rank++) {
            for (int file = 0; file < 8; file++){
                squares[index] = new Rect();
                if(file % 2 == 0) {
                    if(rank % 2 == 0) {
                        squares[index] = squares[index];
                    }
                    else{
                        squares[index] = squares[index];
                    }
                }
                else {
                    if(rank % 2 == 0){
                        squares[index] = squares[index];
                    }
                    else{
                        squares[index] = squares[index];
                    }
                }
                // Each edge is cast to int on its own, so widths can differ by a pixel: with w =
                // 803, column 1 spans 100 to 200 while column 2 spans 200 to 301.
                squares[index].set((int)(file * squareWidth), (int)(rank * squareHeight), (int)((file * squareWidth) + squareWidth), (int)((rank * squareHeight) + squareHeight));
                index++;
            }
        }

        // Each drawable is decoded at its resource size, then scaled to (int) squareWidth on both
        // sides, so a bitmap drawn at a square's corner covers about one square.
        pieceBitmaps = new HashMap<String, Bitmap>() {
            {
                put("wp", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_plt45), (int) squareWidth, (int) squareHeight, true));
                put("wn", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_nlt45), (int) squareWidth, (int) squareHeight, true));
                put("wb", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_blt45), (int) squareWidth, (int) squareHeight, true));
                put("wr", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_rlt45), (int) squareWidth, (int) squareHeight, true));
                put("wk", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_klt45), (int) squareWidth, (int) squareHeight, true));
                put("wq", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_qlt45), (int) squareWidth, (int) squareHeight, true));
                put("bp", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_pdt45), (int) squareWidth, (int) squareHeight, true));
                put("bn", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_ndt45), (int) squareWidth, (int) squareHeight, true));
                put("bb", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_bdt45), (int) squareWidth, (int) squareHeight, true));
                put("br", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_rdt45), (int) squareWidth, (int) squareHeight, true));
                put("bk", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_kdt45), (int) squareWidth, (int) squareHeight, true));
                put("bq", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_qdt45), (int) squareWidth, (int) squareHeight, true));
            }
        };
        super.onSizeChanged(w, h, oldw, oldh);

        // Fixes the view's height at eight squares. requestLayout applies the new params, and
        // invalidate redraws with the new rectangles.
        setLayoutParams(new FrameLayout.LayoutParams(w, (int)(squareHeight*8)));
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The bounds are in the parent's coordinates, so ACTION_MOVE adds getLeft and getTop to
        // the event's view-local x and y before testing them.
        bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchDownTime = Calendar.getInstance().getTimeInMillis();
                // The break falls through to invalidate, which draws the click overlay.
                setTouchDown(true);
                break;
            case MotionEvent.ACTION_UP:
                // Only a press shorter than 200 ms that stayed on the board counts as a tap; any
                // other just clears the overlay. The extra names "tactic_id" and "cat" must match
                // what GameActivity reads.
                if (isTouchDown() && (Calendar.getInstance().getTimeInMillis() - lastTouchDownTime) < 200) {
                    Intent i = new Intent(getContext(), GameActivity.class);
                    i.putExtra("tactic_id", getTacticId());
                    i.putExtra("cat", getCat());
                    context.startActivity(i);
                }
                setTouchDown(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!bounds.contains((int) event.getX() + getLeft(), (int) event.getY() + getTop())) {
                    setTouchDown(false);
                    break;
                }
                // While the finger stays inside the view, no state changes, so the redraw is
                // skipped.
                return true;
            // A parent that takes the gesture over cancels the press.
            case MotionEvent.ACTION_CANCEL:
                setTouchDown(false);
                break;
            default:
                // Any other action is consumed without a redraw.
                return true;
        }

        invalidate();
        return true;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    /**
     * A value of 2 selects the _1 square colors and 1 selects the _2 colors. Any other value keeps
     * the current colors but still redraws.
     */
    public void setColorOpt(int colorOpt) {
        if (colorOpt == 2) {
            setLightSquare(R.color.lightsquare_1);
            setDarkSquare(R.color.darksquare_1);
        } else if (colorOpt == 1) {
            setLightSquare(R.color.lightsquare_2);
            setDarkSquare(R.color.darksquare_2);
        }

        invalidate();
    }

    public void setDarkSquare(int darkSquare) {
        this.darkSquare = darkSquare;
    }

    /**
     * The same board object is reused. Nothing here calls invalidate, so the new position appears
     * at the view's next draw.
     */
    public void setFen(String fen) {
        this.fen = fen;
        boardPieces = FenCodec.parseFen(fen, board);
    }

    public void setLightSquare(int lightSquare) {
        this.lightSquare = lightSquare;
    }

    public void setParentActivity(MainActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setTouchDown(boolean touchDown) {
        this.touchDown = touchDown;
    }
}
