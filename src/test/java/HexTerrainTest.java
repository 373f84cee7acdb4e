/*
 * Tests HexTerrain's steps one at a time through its shared static fields. update reads grid and
 * writes nextGrid. seedTiles and decayCells edit nextGrid only on frames that are multiples of 4
 * and only with non-negative rates. render draws the cells that changed, or the whole map when
 * asked to. Most tests call initialize first and then treat every cell they do not set as 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class HexTerrainTest {

	// one update with seeding and decay idle
	static void step() {
		// Frame 1 is not a multiple of 4, so the step runs the neighbour rule alone.
		HexTerrain.frameCounter = 1;
		HexTerrain.update();
	}

	@Test
	public void ruleFeedsTilesFromTheirNeighbourAndMarksEmptyCells() {
		HexTerrain.initialize(4, 4);
		int[][] g = HexTerrain.grid;
		// (1,1) is on an odd row: its lower neighbour is (2,2) and its left one (0,1)
		g[1][1] = 0x11;
		g[2][2] = 0x35;
		step();
		// With 0x35 below it, 0x11 becomes 0x31: the upper digit comes from the neighbour and the
		// lower digit stays.
		assertEquals(0x31, HexTerrain.nextGrid[1][1]);
		g[2][2] = 0;
		g[0][1] = 0x13;
		step();
		// Only the lower neighbour counts for this cell: the 0x13 on its left does not keep it.
		assertEquals(0, HexTerrain.nextGrid[1][1]);
		g[2][2] = 0x7f;
		step();
		assertEquals(0, HexTerrain.nextGrid[1][1]);

		// tile 3 below points up into the empty cell
		g[1][1] = 0;
		g[0][1] = 0;
		g[2][2] = 0x23;
		step();
		// An empty cell that tile 3 points into becomes 0x72.
		assertEquals(0x72, HexTerrain.nextGrid[1][1]);
		g[1][1] = 0x7f;
		step();
		// 0x7f stays as it is, even with a tile pointing in.
		assertEquals(0x7f, HexTerrain.nextGrid[1][1]);
		g[2][2] = 0;
		step();
		assertEquals(0, HexTerrain.nextGrid[1][1]);
	}

	@Test
	public void borderReadsOffMapAsEmptyAndThinMapsAreCopied() {
		HexTerrain.initialize(4, 4);
		int[][] g = HexTerrain.grid;
		// tile 2 reads its left neighbour, off the map; tile 1 its lower one, (0,1)
		g[0][0] = 0x12;
		g[0][1] = 0x45;
		step();
		// The left neighbour of column 0 is off the map and reads as empty, so 0x12 becomes 0.
		assertEquals(0, HexTerrain.nextGrid[0][0]);
		g[0][0] = 0x11;
		step();
		assertEquals(0x41, HexTerrain.nextGrid[0][0]);

		HexTerrain.initialize(5, 1);
		HexTerrain.grid[0][0] = 0x11;
		HexTerrain.grid[3][0] = 0x7f;
		HexTerrain.grid[4][0] = 0x23;
		step();
		// On a map one row high, update leaves every cell as it was, 0x7f and 0x23 included.
		assertArrayEquals(HexTerrain.grid, HexTerrain.nextGrid);

		HexTerrain.initialize(2, 3);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 3; j++) {
				HexTerrain.grid[i][j] = 0x11 + i * 3 + j;
			}
		}
		HexTerrain.copyGrid();
		assertArrayEquals(HexTerrain.grid, HexTerrain.nextGrid);
	}

	@Test
	public void seedingAndDecayActOnEveryFourthFrameAndSpare7f() {
		HexTerrain.initialize(64, 64);
		int[][] start = new int[64][64];
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 64; j++) {
				// 0, 0x7f and 0x11 repeat along the diagonals, so each value fills about a third
				// of the cells, spread over the whole map.
				start[i][j] = new int[] { 0, 0x7f, 0x11 }[(i + j) % 3];
			}
		}
		HexTerrain.nextGrid = HexHALTest.copy(start);
		HexTerrain.growthRate = 4096;
		HexTerrain.decayRate = 4096;
		HexTerrain.frameCounter = 1;
		// On frame 1 even the largest rates change nothing.
		HexTerrain.seedTiles();
		HexTerrain.decayCells();
		assertArrayEquals(start, HexTerrain.nextGrid);
		HexTerrain.frameCounter = 4;
		HexTerrain.growthRate = -1;
		HexTerrain.decayRate = -1;
		// On frame 4, negative rates turn both steps off.
		HexTerrain.seedTiles();
		HexTerrain.decayCells();
		assertArrayEquals(start, HexTerrain.nextGrid);

		HexTerrain.decayRate = 4096;
		// Decay only empties cells and never touches 0x7f.
		HexTerrain.decayCells();
		int emptied = 0;
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 64; j++) {
				int now = HexTerrain.nextGrid[i][j];
				if (start[i][j] == 0x7f) {
					assertEquals(0x7f, now);
				} else if (now != start[i][j]) {
					assertEquals(0, now);
					emptied++;
				}
			}
		}
		assertTrue(emptied > 0);

		HexTerrain.nextGrid = HexHALTest.copy(start);
		HexTerrain.decayRate = -1;
		HexTerrain.growthRate = 4096;
		// Seeding changes only the 0x11 cells; each new value has a lower digit from 1 to 12, an
		// upper digit from 1 to 6, and no bits above 0x7f.
		HexTerrain.seedTiles();
		int seeded = 0;
		for (int i = 0; i < 64; i++) {
			for (int j = 0; j < 64; j++) {
				int now = HexTerrain.nextGrid[i][j];
				if (start[i][j] != 0x11) {
					assertEquals(start[i][j], now);
				} else {
					assertTrue((now & 0xf) >= 1 && (now & 0xf) <= 12);
					assertTrue((now & 0x70) >= 0x10 && (now & 0x70) <= 0x60);
					assertEquals(0, now & ~0x7f);
					seeded += now != 0x11 ? 1 : 0;
				}
			}
		}
		assertTrue(seeded > 0);

		// a rate of 1 on 64x64 is one attempt, however many draws randomTile takes
		HexTerrain.growthRate = 1;
		for (int[] column : HexTerrain.nextGrid) {
			Arrays.fill(column, 0x01);
		}
		// A seeded value is never 0x01, since its upper digit is at least 1, so each cell that
		// changed counts one attempt.
		HexTerrain.seedTiles();
		int replaced = 0;
		for (int[] column : HexTerrain.nextGrid) {
			for (int now : column) {
				replaced += now != 0x01 ? 1 : 0;
			}
		}
		assertEquals(1, replaced);
	}

	@Test
	public void everyRenderModeRepaintsOnlyTheChangedCell() {
		for (int mode = 0; mode < 4; mode++) {
			// 64-pixel cells: (3,3) lies in x 224..287 (odd rows move right by 32) and y 144..207
			HexTerrain.initialize(8, 8);
			HexTerrain.renderMode = mode;
			HexHAL.redrawLevel = 0;
			// The first render, to a throwaway image, draws the whole map once. The second may
			// then touch only the pixels of the one changed cell.
			HexTerrain.render(new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB).getGraphics());
			HexTerrain.grid[3][3] = 0x21;
			BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
			HexTerrain.render(image.getGraphics());
			int painted = 0;
			for (int x = 0; x < 600; x++) {
				for (int y = 0; y < 600; y++) {
					// A TYPE_INT_ARGB image starts all 0, so a non-zero pixel is one that render
					// drew.
					if (image.getRGB(x, y) != 0) {
						assertTrue("mode " + mode + " at " + x + "," + y,
								x >= 224 && x < 288 && y >= 144 && y < 208);
						painted++;
					}
				}
			}
			assertTrue("mode " + mode, painted > 0);
		}
	}

	@Test
	public void clearCellsKeepsHighBitsAndForcesWholeRepaint() {
		HexTerrain.initialize(8, 8);
		HexTerrain.renderMode = 3;
		HexHAL.redrawLevel = 0;
		HexTerrain.render(new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB).getGraphics());
		HexTerrain.grid[1][2] = 0x1ff;
		HexTerrain.grid[5][5] = 0x21;
		HexTerrain.clearCells();
		// clearCells keeps the bits above 0x7f and clears the rest.
		assertEquals(0x100, HexTerrain.grid[1][2]);
		assertEquals(0, HexTerrain.grid[5][5]);
		BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
		HexTerrain.render(image.getGraphics());
		// (599,599) lies outside every cell, so opaque black there shows that the whole image was
		// repainted; needsRedraw is then off again.
		assertEquals(0xff000000, image.getRGB(599, 599));
		assertFalse(HexTerrain.needsRedraw);
	}

	@Test
	public void cellSizeFollowsMapWidth() {
		HexTerrain.setSize(128, 128);
		// 128 columns give 4-pixel cells with 3-pixel rows; 600 columns still give 1-pixel cells,
		// not 0.
		assertEquals(4, HexTerrain.cellSize);
		assertEquals(3, HexTerrain.rowHeight);
		HexTerrain.setSize(600, 2);
		assertEquals(1, HexTerrain.cellSize);
	}
}
