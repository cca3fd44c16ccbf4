/*
 * Turns algebraic square names into board indices 0 to 63 in two orientations and parses move
 * strings into pairs of from and to indices. The mirrored map is chosen when the caller asks for
 * black's perspective.
 */
package com.tallevik.shatrang_tactics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareIndex {
	
	/**
	 * Rank 8 is indices 0 to 7 and rank 1 is 56 to 63, so index = (8 - rank) * 8 + file offset
	 * from a; for example e4 gives (8 - 4) * 8 + 4 = 36.
	 */
	public static Map<String, Integer> indexFromSquare = new HashMap<String, Integer>() {{

		put("h1", 63);
		put("h2", 55);
		put("h3", 47);
		put("h4", 39);
		put("h5", 31);
		put("h6", 23);
		put("h7", 15);
		put("h8", 7);


		put("g1", 62);
		put("g2", 54);
		put("g3", 46);
		put("g4", 38);
		put("g5", 30);
		put("g6", 22);
		put("g7", 14);
		put("g8", 6);

		put("f1", 61);
		put("f2", 53);
		put("f3", 45);
		put("f4", 37);
		put("f5", 29);
		put("f6", 21);
		put("f7", 13);
		put("f8", 5);

		put("e1", 60);
		put("e2", 52);
		put("e3", 44);
		put("e4", 36);
		put("e5", 28);
		put("e6", 20);
		put("e7", 12);
		put("e8", 4);

		put("d1", 59);
		put("d2", 51);
		put("d3", 43);
		put("d4", 35);
		put("d5", 27);
		put("d6", 19);
		put("d7", 11);
		put("d8", 3);

		put("c1", 58);
		put("c2", 50);
		put("c3", 42);
		put("c4", 34);
		put("c5", 26);
		put("c6", 18);
		put("c7", 10);
		put("c8", 2);

		put("b1", 57);
		put("b2", 49);
		put("b3", 41);
		put("b4", 33);
		put("b5", 25);
		put("b6", 17);
		put("b7", 9);
		put("b8", 1);

		put("a1", 56);
		put("a2", 48);
		put("a3", 40);
		put("a4", 32);
		put("a5", 24);
		put("a6", 16);
		put("a7", 8);
		put("a8", 0);

		}};
		

	/**
	 * Each value is 63 minus the value in indexFromSquare, which turns the board around; for
	 * example h1 is 63 - 63 = 0 and e4 is 63 - 36 = 27.
	 */
	public static Map<String, Integer> mirroredIndexFromSquare = new HashMap<String, Integer>() {{

		put("h1", 0);
		put("h2", 8);
		put("h3", 16);
		put("h4", 24);
		put("h5", 32);
		put("h6", 40);
		put("h7", 48);
		put("h8", 56);


		put("g1", 1);
		put("g2", 9);
		put("g3", 17);
		put("g4", 25);
		put("g5", 33);
		put("g6", 41);
		put("g7", 49);
		put("g8", 57);

		put("f1", 2);
		put("f2", 10);
		put("f3", 18);
		put("f4", 26);
		put("f5", 34);
		put("f6", 42);
		put("f7", 50);
		put("f8", 58);

		put("e1", 3);
		put("e2", 11);
		put("e3", 19);
		put("e4", 27);
		put("e5", 35);
		put("e6", 43);
		put("e7", 51);
		put("e8", 59);

		put("d1", 4);
		put("d2", 12);
		put("d3", 20);
		put("d4", 28);
		put("d5", 36);
		put("d6", 44);
		put("d7", 52);
		put("d8", 60);

		put("c1", 5);
		put("c2", 13);
		put("c3", 21);
		put("c4", 29);
		put("c5", 37);
		put("c6", 45);
		put("c7", 53);
		put("c8", 61);

		put("b1", 6);
		put("b2", 14);
		put("b3", 22);
		put("b4", 30);
		put("b5", 38);
		put("b6", 46);
		put("b7", 54);
		put("b8", 62);

		put("a1", 7);
		put("a2", 15);
		put("a3", 23);
		put("a4", 31);
		put("a5", 39);
		put("a6", 47);
		put("a7", 55);
		put("a8", 63);
}}; // for black's perspective

	
	public static List<int[]> parseMoves(String moveString, boolean blackPerspective) {
		
		List<int[]> moves = new ArrayList<int[]>();
		
		// Everything from the first "|" on is dropped, and only the comma-separated "from-to"
		// pairs before it are read; for example "e2-e4,e7-e5|x" gives [52, 36] and [12, 28].
		moveString = moveString.split("\\|")[0];
		
		String[] splitMoveString = moveString.split(",");
		
		for(int i = 0; i < splitMoveString.length; i++) {
			String[] moveSquareString = splitMoveString[i].split("-");
			// A square name missing from the map makes get return null, and unboxing that into the
			// int array throws a NullPointerException.
			moves.add(blackPerspective ? new int[] {mirroredIndexFromSquare.get(moveSquareString[0]), mirroredIndexFromSquare.get(moveSquareString[1])} : // get mirrored indices if black's perspective
				new int[] {indexFromSquare.get(moveSquareString[0]), indexFromSquare.get(moveSquareString[1])});
		}
		
		return moves;
	}
	
	
}
