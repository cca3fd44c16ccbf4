/*
 * Converts between board arrays and FEN text. toFen writes only the piece-placement field: it
 * walks the 64 squares in array order, compresses runs of empty squares into digits and inserts
 * '/' after every eighth square. parseFen reads the placement, side-to-move and castling fields
 * and fills the given ChessBoard through setPiece and fillEmptySquares. It returns a parallel
 * array of drawable ids for display and ends by calling filterLegalMoves, so move lists are ready
 * for the caller.
 */
package com.tallevik.shatrang_tactics;

import android.util.Log;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FenCodec {
    public static String toFen(Piece[] pieces){
        String fen = "";
        // count is the current run of empty squares; c is the number of squares visited so far.
        int count = 0;
        int c = 0;
        for(Piece p: pieces){
            if(p instanceof EmptySquare){
                count++;
            }else{
                if(count != 0){
                    fen += String.valueOf(count);
                    char tmp = '0';
                    // The instanceof checks run in sequence, so when a piece matches more than one
                    // class, the last matching check decides the letter.
                    if(p instanceof Queen)
                        tmp = 'q';
                    if(p instanceof King)
                        tmp = 'k';
                    if(p instanceof SlidingPiece)
                        tmp = 'b';
                    if(p instanceof Knight)
                        tmp = 'n';
                    if(p instanceof Rook)
                        tmp = 'r';
                    if(p instanceof Pawn)
                        tmp = 'p';
                    // White pieces are written upper case, black lower case.
                    if(p.getColor() == 'w'){
                        fen += (String.valueOf(Character.toUpperCase(tmp)));
                    }else{
                        fen += (String.valueOf(Character.toLowerCase(tmp)));
                    }
                    count = 0;
                }else{
                    char tmp = '0';
                    if(p instanceof Queen)
                        tmp = 'q';
                    if(p instanceof King)
                        tmp = 'k';
                    if(p instanceof SlidingPiece)
                        tmp = 'b';
                    if(p instanceof Knight)
                        tmp = 'n';
                    if(p instanceof Rook)
                        tmp = 'r';
                    if(p instanceof Pawn)
                        tmp = 'p';
                    if(p.getColor() == 'w'){
                        fen += (String.valueOf(Character.toUpperCase(tmp)));
                    }else{
                        fen += (String.valueOf(Character.toLowerCase(tmp)));
                    }
                }
            }
            c++;
            // At each row boundary any pending empty run is flushed before the '/', so a fully
            // empty row of eight yields "8/". No slash follows square 64; the final run is written
            // below the loop.
            if((c % 8 == 0) && c != 0 && c != 64){

                if(count != 0){
                    fen += count;
                    count = 0;
                }
                fen += "/";
            }
        }
        if(count != 0){
            fen += count;
        }
        return fen;
    }
    public static int[] parseFen(String s, ChessBoard board){
        // The array has 65 entries because after a digit the code writes images[count] when count
        // may already be 64, as when the last row ends in empty squares.
        int[] images = new int[65];
        // Five space-separated groups: placement, a single side-to-move character, castling rights
        // and two more fields; only the first three are read.
        Pattern p = Pattern.compile("(.*?) (.) (.*?) (.*?) (.*?)");
        Matcher m = p.matcher(s);
        if(m.find()){
            board.setTurn(m.group(2));
            char[] castling = m.group(3).toCharArray();
            // Lower-case letters are black's rights and upper-case white's, with k/K kingside and
            // q/Q queenside. They are passed to the King constructor below in
            // queenside-then-kingside order.
            boolean k = false, q = false, K = false, Q = false;
            for(char i: castling){
                if(i == 'k'){
                    k = true;
                }else if(i == 'q'){
                    q = true;
                }else if(i == 'K'){
                    K = true;
                }else if(i == 'Q'){
                    Q = true;
                }
            }
            String fen_pieces = m.group(1);
            // With slashes dropped, squares are counted purely by position: each decoded square
            // goes to index count.
            fen_pieces = fen_pieces.replace("/", "");
            int count = 0;
            for(int i = 0; i < fen_pieces.length(); i++){
                Character ch;
                // mode 1 reads the placement left to right; any other mode reads it back to front,
                // which mirrors the board so the last square of the text lands on index 0.
                if(board.getMode() == 1){
                    ch = fen_pieces.charAt(i);
                }else
                    ch = fen_pieces.charAt(fen_pieces.length() - 1 - i);
                if(Character.isDigit(ch)){
                    // A digit n marks n empty squares starting at count; for example, '3' at count
                    // 5 fills indices 5, 6 and 7 and moves count to 8.
                    Arrays.fill(images, count, Character.getNumericValue(ch) + count, 0);
                    board.fillEmptySquares(count, Character.getNumericValue(ch));
                    count += Character.getNumericValue(ch);
                    images[count] = 0;
                }else{
                    if(Character.isUpperCase(ch)){
                        if(ch == 'P'){
                            images[count] = R.drawable.chess_plt45;
                            board.setPiece(count, new Pawn(count, 'w', board));
                        }
                        else if(ch == 'B'){
                            images[count] = R.drawable.chess_blt45;
                            board.setPiece(count, new SlidingPiece(count, 'w'));
                        }
                        else if(ch == 'N'){
                            images[count] = R.drawable.chess_nlt45;
                            board.setPiece(count, new Knight(count, 'w'));
                        }
                        else if(ch == 'R'){
                            images[count] = R.drawable.chess_rlt45;
                            board.setPiece(count, new Rook(count, 'w'));
                        }
                        else if(ch == 'Q'){
                            images[count] = R.drawable.chess_qlt45;
                            board.setPiece(count, new Queen(count,'w'));
                        }
                        else if(ch == 'K'){
                            images[count] = R.drawable.chess_klt45;
                            board.setPiece(count, new King(count, 'w', Q, K, board));
                        }
                    }else{
                        if(ch == 'p'){
                            images[count] = R.drawable.chess_pdt45;
                            board.setPiece(count, new Pawn(count, 'b', board));
                        }
                        else if(ch == 'b'){
                            images[count] = R.drawable.chess_bdt45;
                            board.setPiece(count, new SlidingPiece(count, 'b'));
                        }
                        else if(ch == 'n'){
                            images[count] = R.drawable.chess_ndt45;
                            board.setPiece(count, new Knight(count, 'b'));
                        }
                        else if(ch == 'r'){
                            images[count] = R.drawable.chess_rdt45;
                            board.setPiece(count, new Rook(count, 'b'));
                        }
                        else if(ch == 'q'){
                            images[count] = R.drawable.chess_qdt45;
                            board.setPiece(count, new Queen(count, 'b'));
                        }
                        else if(ch == 'k'){
                            images[count] = R.drawable.chess_kdt45;
                            board.setPiece(count, new King(count,'b', q, k, board));
                        }
                    }
                    // Each piece letter takes one square; an unlisted letter still advances count
                    // but places nothing.
                    count++;
                }
            }
        }else{
            // When the pattern does not match, only diagnostic logging happens and the board keeps
            // its prior contents.
            Log.d("matches", String.valueOf(0));
            Pattern p_ = Pattern.compile("(.*?) (.) (.*?) (.*?) (.*?)");
            Matcher m_ = p_.matcher(s);
            if(m_.find()){
                Log.d("here_fen", "1");
                Log.d("here_fen_1", m_.group(1));
            }
        }
        // Runs even when nothing was parsed, so move lists are always regenerated from the board's
        // current contents.
        board.filterLegalMoves();
        return images;
    }

}
