/*
 * Draws an 8x8 chess board as an Android view and lets the player move pieces by tapping, checking
 * each move against a scripted tactic line. Each square is tracked twice: pieces holds drawable
 * resource IDs for drawing and board.board holds the piece objects that supply legal moves, and
 * every move path updates both. A tap goes from onTouchEvent to makeMove, which scores the move
 * against moveList, updates the player's rating through the parent GameActivity, moves the piece
 * and, when the script has a reply, starts it with animateMove, whose animation end commits that
 * reply. Castling rook moves go through applyMove and pawn promotion through a choice dialog.
 * onSizeChanged must run before drawing or touch handling, since it builds the square rectangles
 * and scaled images, and setParentActivity must be called before the first draw.
 */
package com.tallevik.shatrang_tactics;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardView extends View {

    /**
     * Field initializers run after the super constructor, so getContext() is already set here; the
     * value only feeds the default square size in init.
     */
    final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Both stay -1 until the first move, and onDraw draws the last-move highlight only when both
     * are set; each of the three move methods sets them.
     */
    int lastFrom = -1;
    int lastTo = -1;
    /**
     * Keys are a colour letter followed by a piece letter, so the promotion dialog can build a key
     * such as 'w' + "q" from the mover's colour.
     */
    Map<String, Integer> pieceResIds;
    /**
     * makeMove and applyMove append the position before their move, while the animation end in
     * animateMove appends the position after the reply, so one list mixes both timings.
     */
    List<String> fenPositions;
    /**
     * These hold colour resource IDs, not colour values; onDraw resolves them every frame, so
     * changing them takes effect on the next redraw.
     */
    public int lightSquare = R.color.lightsquare_2;
    public int darkSquare = R.color.darksquare_2;
    int lastMoveColor = R.color.lastmove_2;
    /**
     * -1 means no piece is selected; otherwise it is the square index whose legal moves are in
     * highlights.
     */
    int selectedPos = -1;
    Context context;
    private float squareWidth;
    private float squareHeight;
    /**
     * 64 entries indexed like squares, row by row from the top-left; each holds a drawable
     * resource ID or 0 for an empty square, and must change in step with board.board.
     */
    int[] pieces;
    boolean finished;
    ChessBoard board;
    /**
     * Each entry is a {from, to} pair of square indexes; the list is replaced through setMoveList
     * and read by index moveCounter.
     */
    List<int[]> moveList;

    /**
     * Index of the next scripted move in moveList; player moves, scripted replies and mistakes can
     * all advance it.
     */
    int moveCounter;
    /**
     * Scratch counters for onDraw, reset at the start of each pass; onTouchEvent keeps its own
     * index.
     */
    int squareIndex = 0;
    int rowFlag = 0;
    /**
     * Raised together with mistakeMade and lowered after the error icon is shown, so the icon is
     * set once.
     */
    boolean mistakePending;
    boolean mistakeMade;
    /**
     * Built in onSizeChanged at the current square size; onDraw reads it, so a draw before the
     * first size change would find it null.
     */
    Map<String, Bitmap> bitmaps;

    String fen;
    /**
     * Entries stay null until onSizeChanged fills them; index = row * 8 + col, so 0 is the
     * top-left square, 7 the top-right and 63 the bottom-right.
     */
    Rect[] squares;

    // paints for drawing the board
    Paint darkPaint;
    Paint lightPaint;
    Paint bitmapPaint;
    /**
     * Shared by the selected-square and last-move overlays; its colour is set just before each
     * use.
     */
    Paint selectPaint;
    Paint hintPaint;

    // sound playback
    MediaPlayer moveSound;
    MediaPlayer captureSound;

    // squares to highlight - legal moves for selected square
    List<Integer> highlights;
    // animation stuff
    float animTop;
    float animLeft;
    float animRight;
    float animBottom;
    /**
     * True from animateMove until the top animator ends; onTouchEvent ignores taps while it is
     * set.
     */
    boolean animating;
    ValueAnimator topAnimator;
    OvalShape dotShape;
    GameActivity parentActivity;
    ValueAnimator leftAnimator;
    ValueAnimator bottomAnimator;
    ValueAnimator rightAnimator;
    /**
     * -1 when no animation runs; onDraw skips the normal drawing of square animFrom so the moving
     * piece is not shown twice.
     */
    int animFrom;
    int animTo;
    boolean ready;
    /**
     * Counts plies committed by makeMove and by the animation end; rook moves made through
     * applyMove do not add to it.
     */
    int plyCount;
    /**
     * Set from the same string that is appended to fenPositions.
     */
    String currentFen;



    public BoardView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation; like the
     * other two constructors it stores the context and calls init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BoardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * Builds paints, sounds, the image map and the starting position; it runs from the
     * constructors only, before any size is known.
     */
    private void init() {
        darkPaint = new Paint();
        lightPaint = new Paint();
        bitmapPaint = new Paint();
        selectPaint = new Paint();
        selectPaint.setColor(ContextCompat.getColor(context, R.color.selectedPiece));
        // enable antialiasing for pieces
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        // paint for legal moves for selected piece
        hintPaint = new Paint();
        hintPaint.setColor(ContextCompat.getColor(context, R.color.movePlaceHolder_1));
        hintPaint.setAntiAlias(true);
        darkPaint.setColor(ContextCompat.getColor(context, darkSquare));
        lightPaint.setColor(ContextCompat.getColor(context, lightSquare));
        // load sounds for movement and capturing
        moveSound = MediaPlayer.create(context, R.raw.move);
        captureSound = MediaPlayer.create(context, R.raw.capture);

        // store image resource ID's in HashMap, fetch this ID with pieceResIds.get("piece")
        pieceResIds = new HashMap<String, Integer>() {{
            put("wp", R.drawable.chess_plt45);
            put("wn", R.drawable.chess_nlt45);
            put("wb", R.drawable.chess_blt45);
            put("wr", R.drawable.chess_rlt45);
            put("wk", R.drawable.chess_klt45);
            put("wq", R.drawable.chess_qlt45);
            put("bp", R.drawable.chess_pdt45);
            put("bn", R.drawable.chess_ndt45);
            put("bb", R.drawable.chess_bdt45);
            put("br", R.drawable.chess_rdt45);
            put("bk", R.drawable.chess_kdt45);
            put("bq", R.drawable.chess_qdt45);
        }};
        // Only the array is created here; the Rect objects are made in onSizeChanged once the
        // width is known.
        squares = new Rect[64];


        // Default 40 dp square, rounded to whole pixels: with density 2.0 this gives 80.5,
        // truncated to 80; onSizeChanged replaces it.
        squareWidth = (int) (density * 40 + 0.5f);
        squareHeight = (int) (density * 40 + 0.5f);
        // The paints were coloured from the palette-2 fields above, but onDraw recolours them from
        // these fields on every frame, so palette 1 is what is first drawn.
        lightSquare = R.color.lightsquare_1;
        darkSquare = R.color.darksquare_1;
        finished = false;
        moveCounter = 0;
        board = new ChessBoard();
        moveList = new ArrayList<>();
        // Loads the standard starting position into board and returns the matching drawable array.
        pieces = FenCodec.parseFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", board);
        // Legal moves are computed now so that the first tap can read getLegalMoves() from any
        // piece.
        board.filterLegalMoves();
        mistakeMade = false;
        animFrom = -1;
        animTo = -1;
        ready = true;
        highlights = new ArrayList<>();
        dotShape = new OvalShape();
        plyCount = 0;
        fenPositions = new ArrayList<>();
    }


    /**
     * Applies a player move, scores it against the script, reports success or failure to the
     * parent activity and then starts the scripted reply when one is due.
     */
    public void makeMove(int from, int to) {

        // Records the position before the move, with the side to move and a fixed suffix after the
        // board text from toFen.
        fenPositions.add(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");
        setCurrentFen(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");

        lastFrom = from;
        lastTo = to;
        Log.d("enPassantRemoveSet", String.valueOf(board.getMoveCount()));
        // An en passant capture is recognised when the moving pawn's move target equals the square
        // the last move landed on and the pawn goes to its en passant square, not straight ahead.
        // That pawn is removed from both arrays before the capturing pawn moves.
        if (board.getPiece(from) instanceof Pawn && board.getLastMoveTarget() == ((Pawn) board.getPiece(from)).getMoveTarget()
                && ((Pawn) board.getPiece(from)).getMoveTarget() != -1 && to == ((Pawn) board.getPiece(from)).enPassantSquare) {
            Log.d("enPassanting", "true");
            pieces[((Pawn) board.getPiece(from)).getMoveTarget()] = 0;
            try {
                board.board[((Pawn) board.getPiece(from)).getMoveTarget()] = (EmptySquare) ChessBoard.emptySquare.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // set en passant square
        board.setEnPassantSquare(from);
        // set last move target
        board.setLastMoveTarget(to);
        // The argument is whether the moving piece is a pawn, evaluated while it still stands on
        // from.
        board.setCheck(board.getPiece(from) instanceof Pawn);
        // The destination is read before the move, so an occupied square plays the capture sound
        // and an empty one the move sound.
        if (getParentActivity().isSoundEnabled()) {
            if (board.getPiece(to) instanceof EmptySquare) moveSound.start();
            else captureSound.start();
        }
        // The player's move equals the expected scripted move, so the script advances without any
        // scoring.
        if (getMoveCounter() < getMoveList().size() && getMoveList().get(getMoveCounter())[0] == from
                && getMoveList().get(getMoveCounter())[1] == to) {
            moveCounter++;
        } else if (moveCounter < moveList.size() && (moveList.get(moveCounter)[0] != from || moveList.get(moveCounter)[1] != to)
                && !mistakeMade) {
            // First deviation from the script: the rating is lowered once through calculateElo
            // with result 0 against the tactic's rating, unless the tactic was already solved, and
            // the counter still advances past the missed move.
            mistakeMade = true;
            mistakePending = true;
            if (!getParentActivity().tacticData.get("solved").contains("1"))
                getParentActivity().updateRating(ChessBoard.calculateElo(getParentActivity().getRating(), 0,
                        Integer.parseInt(getParentActivity().tacticData.get("rating"))));
            ++moveCounter;
        } else if (getMoveCounter() < getMoveList().size() && getMoveList().get(getMoveCounter())[0] != from
                && getMoveList().get(getMoveCounter())[1] != to
                && !mistakeMade && !finished) {
            mistakeMade = true;
            if (!getParentActivity().tacticData.get("solved").contains("1"))
                getParentActivity().updateRating(ChessBoard.calculateElo(getParentActivity().getRating(), 0,
                        Integer.parseInt(getParentActivity().tacticData.get("rating"))));
            ++moveCounter;
        }
        // Both calls must run while the piece still stands on from, because each inspects
        // board.getPiece(from) to decide whether it applies.
        handleCastling(from, to);
        showPromotionDialog(from, to);
        // The same move is applied to the drawable array and to the piece objects so the two stay
        // in step.
        pieces[to] = pieces[from]; // get piece from old square
        pieces[from] = 0; // clear the old square
        board.board[to] = board.board[from];

        try {
            // The vacated square gets its own clone of the shared empty square instead of a
            // reference to it.
            board.board[from] = (EmptySquare) board.emptySquare.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The moved piece learns its new square; the new empty square on from gets its index too.
        board.getPiece(to).setPosition(to);
        board.getPiece(from).setPosition(from);
        // Legal moves are recomputed for the new position before the turn flips.
        board.filterLegalMoves();
        board.setTurn((board.getTurn() == 'w' ? 'b' : 'w'));
        // The line counts as solved when every scripted move has been consumed with no mistake and
        // the game is not finished. The rating rises only for a tactic not solved before.
        if (getMoveList().size() == moveCounter && !mistakeMade && !finished) {
            getParentActivity().getTurnImage().setBackgroundResource(R.drawable.check);
            getParentActivity().getStatusText().setText("تم");
            getParentActivity().tacticsRepository.markSolved(getParentActivity().tacticId);
            if (!getParentActivity().tacticData.get("solved").contains("1"))
                getParentActivity().updateRating(ChessBoard.calculateElo(getParentActivity().getRating(), 1,
                        Integer.parseInt(getParentActivity().tacticData.get("rating"))));
        }
        // mistakePending is raised only by the mismatch branch above and lowered here, so the
        // error icon and status text are set once, on the move where the mistake happened. The
        // rating was lowered, once, in that branch.
        if (mistakeMade && mistakePending && !finished) {
            mistakePending = false;
            getParentActivity().getTurnImage().setBackgroundResource(R.drawable.error);
            getParentActivity().statusText.setText("خطاً");
        }

        // With mode 1 and black now to move, the next scripted entry is the reply; for example
        // with moveCounter 1 and three entries, entry 1 is animated and the counter becomes 2,
        // leaving entry 2 for the player.
        if (board.getTurn() == 'b' && board.getMode() == 1
                && !mistakeMade && !finished && getMoveCounter() < getMoveList().size() &&
                moveCounter < moveList.size()) {
            animateMove(moveList.get(moveCounter)[0], moveList.get(moveCounter)[1]);
            ++moveCounter;
        }

        // Same reply rule for mode 0, where white's moves are the scripted ones.
        if (board.getTurn() == 'w' && board.getMode() == 0 && moveCounter < moveList.size()
                && !mistakeMade && !finished) {
            animateMove(moveList.get(moveCounter)[0], moveList.get(moveCounter)[1]);
            ++moveCounter;
        }
        plyCount++;
        // Makes the previous-move button's background fully opaque once a move has been made.
        getParentActivity().previousMoveButton.getBackground().setAlpha(255);
    }

    // moves a piece without animation or turn change, used for the castling rook
    public void applyMove(int from, int to, boolean isNavigating) {
        // During castling this adds a second fenPositions entry, so one castling move through
        // makeMove appends two positions.
        fenPositions.add(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");
        setCurrentFen(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");

        lastFrom = from;
        lastTo = to;
        // Same en passant test as in makeMove, so a pawn moved here removes the passed pawn from
        // both arrays.
        if (board.getPiece(from) instanceof Pawn && board.getLastMoveTarget() == ((Pawn) board.getPiece(from)).getMoveTarget()
                && ((Pawn) board.getPiece(from)).getMoveTarget() != -1 && to == ((Pawn) board.getPiece(from)).enPassantSquare) {
            Log.d("enPassanting", "true");
            pieces[((Pawn) board.getPiece(from)).getMoveTarget()] = 0;
            try {
                board.board[((Pawn) board.getPiece(from)).getMoveTarget()] = (EmptySquare) board.emptySquare.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // set en passant square
        board.setEnPassantSquare(from);
        // set last move target
        board.setLastMoveTarget(to);
        board.setCheck(board.getPiece(from) instanceof Pawn);
        if (getParentActivity().isSoundEnabled()) {
            if (board.getPiece(to) instanceof EmptySquare) moveSound.start();
            else captureSound.start();
        }
        // Moves the piece in both arrays exactly as makeMove does, but neither checks the script
        // nor flips the turn.
        pieces[to] = pieces[from]; // get piece from old square
        pieces[from] = 0; // clear the old square
        board.board[to] = board.board[from];

        try {
            board.board[from] = (EmptySquare) board.emptySquare.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        board.getPiece(to).setPosition(to);
        board.getPiece(from).setPosition(from);
        board.filterLegalMoves();
        // handleCastling runs after makeMove has already advanced moveCounter. A castling move
        // that ends the script therefore meets this test here first; the shown tactic is then
        // marked solved, so makeMove's test does not raise the rating again.
        if (getMoveList().size() == moveCounter && !mistakeMade && !finished) {
            getParentActivity().getTurnImage().setBackgroundResource(R.drawable.check);
            getParentActivity().getStatusText().setText("تم");
            if (!getParentActivity().tacticData.get("solved").contains("1"))
                getParentActivity().updateRating(ChessBoard.calculateElo(getParentActivity().getRating(), 1,
                        Integer.parseInt(getParentActivity().tacticData.get("rating"))));
            // Storing "1" under "solved" makes every later solved check in this view skip the
            // rating update for this tactic.
            getParentActivity().tacticsRepository.markSolved(getParentActivity().tacticId);
            getParentActivity().tacticData.put("solved", "1");
        }
    }

    /**
     * Plays a scripted move: bookkeeping and sound happen at once, while the piece is moved in the
     * arrays only when the animation ends.
     */
    public void animateMove(int from, int to) {
        lastFrom = from;
        lastTo = to;
        // if en passan then clear piece original from move target
        if (board.getPiece(from) instanceof Pawn && board.getLastMoveTarget() == ((Pawn) board.getPiece(from)).getMoveTarget()
                && ((Pawn) board.getPiece(from)).getMoveTarget() != -1 && to == ((Pawn) board.getPiece(from)).enPassantSquare) {
            Log.d("enPassanting", "true");
            pieces[((Pawn) board.getPiece(from)).getMoveTarget()] = 0;
            try {
                board.board[((Pawn) board.getPiece(from)).getMoveTarget()] = (EmptySquare) board.emptySquare.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // set en passant square
        board.setEnPassantSquare(from);
        // set last move target
        board.setLastMoveTarget(to);
        board.setCheck(board.getPiece(from) instanceof Pawn);
        // set animating flag
        animating = true;
        if (getParentActivity().isSoundEnabled()) {
            if (board.getPiece(to) instanceof EmptySquare) moveSound.start();
            else captureSound.start();
        }
        // set animation values
        topAnimator = ValueAnimator.ofInt(squares[from].top, squares[to].top);
        leftAnimator = ValueAnimator.ofInt(squares[from].left, squares[to].left);
        rightAnimator = ValueAnimator.ofFloat(squares[from].right, squares[to].right);
        bottomAnimator = ValueAnimator.ofFloat(squares[from].bottom, squares[to].bottom);
        // animation duration
        topAnimator.setDuration(250);
        leftAnimator.setDuration(250);
        rightAnimator.setDuration(250);
        bottomAnimator.setDuration(250);
        // use a better interpolator
        topAnimator.setInterpolator(new DecelerateInterpolator());
        leftAnimator.setInterpolator(new DecelerateInterpolator());

        // Only this listener requests a redraw; the other three just store their values, which
        // onDraw reads on the next frame.
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // set the piece's new coordinates
                animTop = (int) updatedAnimation.getAnimatedValue();
                invalidate();
            }
        });
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // set the piece's new coordinates
                animLeft = (int) updatedAnimation.getAnimatedValue();
            }
        });
        rightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animRight = (float) animation.getAnimatedValue();
            }
        });
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animBottom = (float) animation.getAnimatedValue();
            }
        });
        topAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // Commits the move at the end of the animation, then flips the turn and records the
            // resulting position.
            public void onAnimationEnd(Animator animation) {
                pieces[to] = pieces[from]; // get piece from old square and assing new to
                pieces[from] = 0; // clear the old square
                board.board[to] = board.board[from];
                try {
                    board.board[from] = (EmptySquare) board.emptySquare.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                board.getPiece(to).setPosition(to);
                board.getPiece(from).setPosition(from);
                board.filterLegalMoves();
                board.setTurn((board.getTurn() == 'w' ? 'b' : 'w'));
                fenPositions.add(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");
                setCurrentFen(FenCodec.toFen(board.board) + " " + board.getTurn() + " kqKQ - *'");
                plyCount++;
                getParentActivity().previousMoveButton.getBackground().setAlpha(255);
                // Clearing these lets onDraw draw the piece normally at its new square and lets
                // taps through again.
                animating = false;
                animFrom = -1;
                animTo = -1;
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        // The four animators start together, so their values advance in step.
        topAnimator.start();
        leftAnimator.start();
        rightAnimator.start();
        bottomAnimator.start();
        // Both run right after starting the animation, while the piece is still on from, which is
        // what their checks require.
        handleCastling(from, to);
        showPromotionDialog(from, to);
        // Assigned after the animators start; onDraw then draws square from at the animated
        // position.
        animFrom = from;
        animTo = to;
    }

    /**
     * Detects a castling king move and moves the matching rook through applyMove before the king
     * itself moves.
     */
    public void handleCastling(int from, int to) {
        //handle castling
        if (board.getPiece(from) instanceof King && ((King) board.getPiece(from)).isCastleAllowed()
                && (board.getPiece(0) instanceof Rook && ((Rook) board.getPiece(0)).getUnmoved()
                || board.getPiece(7) instanceof Rook && ((Rook) board.getPiece(7)).getUnmoved()
                || board.getPiece(56) instanceof Rook && ((Rook) board.getPiece(56)).getUnmoved()
                || board.getPiece(63) instanceof Rook && ((Rook) board.getPiece(63)).getUnmoved())
                && (to == 62 || to == 58 || to == 2 || to == 6) && (from == 4 || from == 60)) {
            ((King) board.getPiece(from)).setCastleAllowed(false);
            // Rook move per king target: 62 takes the rook from 63 to 61, 2 from 0 to 3, 6 from 7
            // to 5, and 58 from 56 to 59.
            if (to == 62) {
                applyMove(63, 61, true);
            }
            if (to == 2) {
                applyMove(0, 3, true);
            }
            if (to == 6) {
                applyMove(7, 5, true);
            }
            if (to == 58) {
                applyMove(56, 59, true);
            }
        } else if (board.getPiece(from) instanceof King) {
            ((King) board.getPiece(from)).setCastleAllowed(false);
        }
    }

    /**
     * Offers a promotion choice when a pawn reaches the far rank for its side; which rank that is
     * depends on the board mode.
     */
    public void showPromotionDialog(int from, int to) {
        //show promotion dialog 
        char color = board.getPiece(from).getColor();
        // With mode 1 white pawns promote on topRank, with mode 0 black pawns do.
        if (board.getPiece(from) instanceof Pawn && board.containsSquare(ChessBoard.topRank, to)
                && (board.getPiece(from).getColor() == 'w' && board.getMode() == 1
                || board.getPiece(from).getColor() == 'b' && board.getMode() == 0))
            new AlertDialog.Builder(context).setTitle("الترقية ل").setItems(R.array.promotion_pieces, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int answer) {

                    // The answer is the tapped index in R.array.promotion_pieces: 0 gives a queen,
                    // 1 a SlidingPiece with the bishop image, 2 a knight and 3 a rook.
                    if (answer == 0) {
                        pieces[to] = pieceResIds.get(color + "q");
                        board.board[to] = new Queen(to, color);
                        board.filterLegalMoves();
                        invalidate();

                    }
                    if (answer == 1) {
                        pieces[to] = pieceResIds.get(color + "b");
                        board.board[to] = new SlidingPiece(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }
                    if (answer == 2) {
                        pieces[to] = pieceResIds.get(color + "n");
                        board.board[to] = new Knight(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }
                    if (answer == 3) {
                        pieces[to] = pieceResIds.get(color + "r");
                        board.board[to] = new Rook(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }


                }
            }).show();
        else if (board.getPiece(from) instanceof Pawn && board.containsSquare(ChessBoard.bottomRank, to) &&
                (board.getPiece(from).getColor() == 'b' && board.getMode() == 1
                        || board.getPiece(from).getColor() == 'w' && board.getMode() == 0))
            new AlertDialog.Builder(context).setTitle("الترقية ل").setItems(R.array.promotion_pieces, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int answer) {
                    if (answer == 0) {
                        pieces[to] = pieceResIds.get(color + "q");
                        board.board[to] = new Queen(to, color);
                        board.filterLegalMoves();

                        invalidate();
                    }
                    if (answer == 1) {
                        pieces[to] = pieceResIds.get(color + "b");
                        board.board[to] = new SlidingPiece(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }
                    if (answer == 2) {
                        pieces[to] = pieceResIds.get(color + "n");
                        board.board[to] = new Knight(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }
                    if (answer == 3) {
                        pieces[to] = pieceResIds.get(color + "r");
                        board.board[to] = new Rook(to, color);
                        board.filterLegalMoves();
                        invalidate();
                    }
                }
            }).show();
    }

    public ChessBoard getBoard() {
        return board;
    }

    public String getCurrentFen() {
        return currentFen;
    }

    /**
     * Returns the list itself, so callers see later appends.
     */
    public List<String> getFenPositions() {
        return fenPositions;
    }

    public int getMoveCounter() {
        return moveCounter;
    }

    public List<int[]> getMoveList() {
        return moveList;
    }

    public GameActivity getParentActivity() {
        return parentActivity;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    // OVERRIDDEN METHODS

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in three layers: squares with their selected and last-move overlays, then
        // legal-move hints, then pieces.
        super.onDraw(canvas);
        // Paint colours are refreshed from the resource fields each frame, so setColorOpt needs
        // only a redraw.
        darkPaint.setColor(ContextCompat.getColor(context, darkSquare));
        lightPaint.setColor(ContextCompat.getColor(context, lightSquare));
        // row flag is for flipping row iteration direction, to notify when new row is starting
        rowFlag = squareIndex = 0;
        // iterate through the squares and draw them while alternating dark and light color
        for (Rect sq : squares) {
            Paint p;
            if (rowFlag == 0) {
                if (squareIndex % 8 == 0) rowFlag = 1;
                p = (squareIndex % 2 == 0 && squareIndex % 8 != 0 ? darkPaint : lightPaint);
            } else {
                if (squareIndex % 8 == 0) rowFlag = 0;
                p = (squareIndex % 2 == 0 && squareIndex % 8 != 0 ? lightPaint : darkPaint);
            }
            canvas.drawRect(sq, p);

            // draw selected pos square highlight
            if (getSelectedPos() != -1 && getSelectedPos() == squareIndex) {
                selectPaint.setColor(ContextCompat.getColor(context, R.color.selectedPiece));
                canvas.drawRect(squares[squareIndex], selectPaint);
            }

            //draw lastmove highlight
            if (getParentActivity().isLastMoveEnabled() && lastFrom != -1 && lastTo != -1 && (squareIndex == lastFrom || squareIndex == lastTo)) {
                selectPaint.setColor(ContextCompat.getColor(context, lastMoveColor));
                if (squareIndex == lastFrom)
                    canvas.drawRect(squares[squareIndex], selectPaint);
                if (squareIndex == lastTo)
                    canvas.drawRect(squares[squareIndex], selectPaint);
            }
            ++squareIndex;
        }
        // draw legal moves
        if (getParentActivity().isLegalMovesEnabled()) for (int pos : highlights) {
            canvas.drawRect(squares[pos], hintPaint);
        }

        squareIndex = 0;
        for (Rect square : squares) {
            // if square holds a piece that is not being animated
            if (pieces[squareIndex] != 0 && squareIndex != animFrom) {
                if (pieces[squareIndex] == R.drawable.chess_plt45) // wp
                    canvas.drawBitmap(bitmaps.get("wp"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_nlt45) // wn
                    canvas.drawBitmap(bitmaps.get("wn"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_blt45) // wb
                    canvas.drawBitmap(bitmaps.get("wb"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_rlt45) // wr
                    canvas.drawBitmap(bitmaps.get("wr"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_klt45) // wk
                    canvas.drawBitmap(bitmaps.get("wk"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_qlt45) // wq
                    canvas.drawBitmap(bitmaps.get("wq"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_pdt45) // bp
                    canvas.drawBitmap(bitmaps.get("bp"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_ndt45) // bn
                    canvas.drawBitmap(bitmaps.get("bn"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_bdt45) // bb
                    canvas.drawBitmap(bitmaps.get("bb"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_rdt45) // br
                    canvas.drawBitmap(bitmaps.get("br"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_kdt45) // bk
                    canvas.drawBitmap(bitmaps.get("bk"), square.left, square.top, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_qdt45) // bq
                    canvas.drawBitmap(bitmaps.get("bq"), square.left, square.top, bitmapPaint);

            } else if (animating && squareIndex == animFrom) {
                // draw the moving piece at its animated position
                if (pieces[squareIndex] == R.drawable.chess_plt45) // wp
                    canvas.drawBitmap(bitmaps.get("wp"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_nlt45) // wn
                    canvas.drawBitmap(bitmaps.get("wn"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_blt45) // wb
                    canvas.drawBitmap(bitmaps.get("wb"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_rlt45) // wr
                    canvas.drawBitmap(bitmaps.get("wr"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_klt45) // wk
                    canvas.drawBitmap(bitmaps.get("wk"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_qlt45) // wq
                    canvas.drawBitmap(bitmaps.get("wq"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_pdt45) // bp
                    canvas.drawBitmap(bitmaps.get("bp"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_ndt45) // bn
                    canvas.drawBitmap(bitmaps.get("bn"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_bdt45) // bb
                    canvas.drawBitmap(bitmaps.get("bb"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_rdt45) // br
                    canvas.drawBitmap(bitmaps.get("br"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_kdt45) // bk
                    canvas.drawBitmap(bitmaps.get("bk"), animLeft, animTop, bitmapPaint);
                if (pieces[squareIndex] == R.drawable.chess_qdt45) // bq
                    canvas.drawBitmap(bitmaps.get("bq"), animLeft, animTop, bitmapPaint);

            }
            ++squareIndex;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The board leaves the window with its screen, so the two sound players go with it.
        moveSound.release();
        // init runs only from the constructors, so a view attached again keeps these released
        // players.
        captureSound.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // Measuring is left to the superclass; the square shape is enforced later in
        // onSizeChanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        // calculate size of a square based on the width given
        squareWidth = (width / 8f);
        squareHeight = squareWidth;
        // store index of array
        int cnt = 0;
        // construct the rectangles
        for (int row = 0; row < 8; row++)
            for (int col = 0; col < 8; col++) {
                squares[cnt] = new Rect();
                if (col % 2 == 0) {
                    if (row % 2 == 0)
                        squares[cnt] = squares[cnt];
                    else
                        squares[cnt] = squares[cnt];
                } else if (row % 2 == 0) {
                    squares[cnt] = squares[cnt];
                } else {
                    squares[cnt] = squares[cnt];
                }
                // For row 1, col 2 at 135 pixels the rect is (270, 135, 405, 270), square index
                // 10.
                squares[cnt].set((int) (col * squareWidth),
                        (int) (row * squareHeight),
                        (int) (col * squareWidth + squareWidth),
                        (int) (row * squareHeight + squareHeight));
                ++cnt;
            }

        // The images are rebuilt and scaled to the current square size on each size change.
        bitmaps = new HashMap<String, Bitmap>() {{
            put("wp", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_plt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("wn", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_nlt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("wb", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_blt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("wr", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_rlt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("wk", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_klt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("wq", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_qlt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("bp", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_pdt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("bn", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_ndt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("bb", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_bdt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("br", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_rdt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("bk", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_kdt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
            put("bq", Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chess_qdt45), (int) BoardView.this.squareWidth, (int) squareHeight, true));
        }};
        // The height passed on is eight whole-pixel squares, making the view as tall as it is
        // wide.
        super.onSizeChanged(width, (int) squareHeight * 8, oldW, oldH);
        // New LinearLayout parameters fix the view's height to eight squares, followed by a new
        // layout pass and a redraw.
        setLayoutParams(new LinearLayout.LayoutParams(width, (int) (squareHeight * 8)));
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is handled here; every other action goes to the superclass.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // check all rectangles to find the one clicked
                int i = 0;
                // Rect.contains includes the left and top edges but not the right and bottom, so a
                // point on the board falls in exactly one square.
                for (Rect sq : squares) {
                    if (sq.contains((int) e.getX(), (int) e.getY())) {
                        Log.d("PositionClicked", String.valueOf(i));
                        // if turn and piece at position color are the same; nothing is taken while a
                        // scripted reply is still sliding, as the turn changes only when it lands
                        if (!animating && (board.getTurn() == board.getPiece(i).getColor() || getSelectedPos() != -1)) {
                            // if a piece is selected and the clicked square is one of its legal moves, move there
                            if (!(getSelectedPos() == i || getSelectedPos() == -1)
                                    && board.getPiece(getSelectedPos()).getLegalMoves().contains(i)) {
                                // A selected piece goes to a tapped square among its legal moves;
                                // makeMove does the scoring and any scripted reply, and the
                                // selection is then cleared.
                                makeMove(getSelectedPos(), i);
                                // reset highlighted squares
                                highlights.clear();
                                setSelectedPos(-1);
                            } else if (getSelectedPos() != i && getSelectedPos() != -1 &&
                                    board.getPiece(i).getColor() == board.getPiece(getSelectedPos()).getColor()) {
                                // set new position for moving
                                setSelectedPos(i);
                                // add highlights
                                highlights.clear();
                                // Tapping another piece of the same colour moves the selection to
                                // it and shows its legal moves.
                                highlights.addAll(board.getPiece(i).getLegalMoves());
                            } else if (getSelectedPos() == -1 && !(board.board[i] instanceof EmptySquare)) {
                                // set new position for moving
                                setSelectedPos(i);
                                // add highlights
                                highlights.clear();
                                // With nothing selected the tapped piece has the side-to-move's
                                // colour, by the outer check, so it becomes the selection.
                                highlights.addAll(board.getPiece(i).getLegalMoves());
                            } else {
                                // reset legal moves
                                highlights.clear();
                                // Any other tap drops the selection and its hints.
                                setSelectedPos(-1);
                            }
                            invalidate();
                        }

                    }
                    i++;
                }
                break;
            default:
                return super.onTouchEvent(e);
        }
        ;
        // Returning true for ACTION_DOWN makes Android send the rest of the gesture to this view.
        return true;
    }
    // GETTERS AND SETTERS

    public void setColorOpt(int colorOpt) {
        // Option 2 picks palette 1 with the plain last-move colour, option 1 picks palette 2; any
        // other value keeps the current colours but still redraws.
        if (colorOpt == 2) {
            setLightSquare(R.color.lightsquare_1);
            setDarkSquare(R.color.darksquare_1);
            setLastMoveColor(R.color.lastmove);
        } else if (colorOpt == 1) {
            setLightSquare(R.color.lightsquare_2);
            setDarkSquare(R.color.darksquare_2);
            setLastMoveColor(R.color.lastmove_2);
        }
        invalidate();
    }

    public void setCurrentFen(String currentFen) {
        this.currentFen = currentFen;
    }

    public void setDarkSquare(int darkSquare) {
        this.darkSquare = darkSquare;
    }

    /**
     * Replaces the piece objects in board through parseFen and the drawable array with its result;
     * unlike init, it does not call filterLegalMoves or invalidate here.
     */
    public void setFen(String fen) {
        this.fen = fen;
        pieces = FenCodec.parseFen(fen, board);
    }

    public void setLastMoveColor(int lastMoveColor) {
        this.lastMoveColor = lastMoveColor;
    }

    public void setLightSquare(int lightSquare) {
        this.lightSquare = lightSquare;
    }

    /**
     * The counter is the index into moveList that makeMove compares the next player move against.
     */
    public void setMoveCounter(int moveCounter) {
        this.moveCounter = moveCounter;
    }

    /**
     * Stores the caller's list itself; makeMove and the reply logic read it by index.
     */
    public void setMoveList(List<int[]> moveList) {
        this.moveList = moveList;
    }

    /**
     * Must be called before the first draw or move, since onDraw and the move methods call the
     * activity without a null check.
     */
    public void setParentActivity(GameActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Setting the selection does not redraw; onTouchEvent calls invalidate itself after changing
     * it.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }
}
