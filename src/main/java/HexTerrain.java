/*
 * Runs a cellular automaton over a grid of tile values laid out as offset hex rows, and paints it
 * with AWT polygons. Each cell packs a tile number in its low nibble and a kind in bits 0x70; kind
 * 0x70 marks a derived state, and the whole value 0x7f is a fixed cell that random seeding and
 * decay leave alone. initialize must run first, since it sizes the grids and builds the palette
 * and lookup tables. update reads grid and writes nextGrid from each cell and its left, upper and
 * lower neighbours, then randomly re-seeds and erases cells of nextGrid. render draws grid either
 * in full or only where it differs from nextGrid. All state, loop indices included, lives in
 * static fields shared by every method.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

public class HexTerrain {

	/**
	 * Current generation, indexed [column][row]. update only reads it, and every drawing routine
	 * draws from it.
	 */
	static public int[][] grid;
	/**
	 * Next generation, indexed like grid. computeCell, seedTiles and decayCells write it, and the
	 * diff renderers compare it with grid.
	 */
	static public int[][] nextGrid;
	static public int[][] scratchGrid;

	//-- 8-sided shapes, x-axis
	static public int[] polyX8 = new int[8];
	//-- 8-sided shapes, y-axis
	static public int[] polyY8 = new int[8];

	//-- 6-sided shapes, x-axis
	static public int[] polyX6 = new int[6];
	//-- 6-sided shapes, y-axis
	static public int[] polyY6 = new int[6];

	//-- 3-sided shape, x-axis
	static public int[] triX = new int[3];
	//-- 3-sided shape, y-axis
	static public int[] triY = new int[3];

	//-- if not -1, replaces occupied tiles at this rate (1/4096ths of the map area) every fourth frame
	static public int growthRate = 0;
	//-- if not -1, randomly erases tiles at the specified rate (1/4096ths of the map area) every fourth frame
	static public int decayRate = 4;

	/**
	 * Latest raw value from rng. seedTiles and decayCells take a column and row from different bit
	 * ranges of it.
	 */
	static public int randomSeed;
	static public int unusedFlag = 1;

	/**
	 * Seeding and decay only act when this is a multiple of 4.
	 */
	static public int frameCounter = 0;
	/**
	 * Forces render to clear and draw every cell once. clearCells sets it, and render resets it
	 * after a full draw.
	 */
	static public boolean needsRedraw = true;
	/**
	 * The Graphics passed to the current render call, kept in a field so the private draw helpers
	 * can use it.
	 */
	static public Graphics graphics;

	//-- neighbor cells to the south and north
	static public int neighborLower;
	static public int neighborUpper;
	//-- neighbor cell to the west
	static public int neighborLeft;
	//-- current cell value and its computed next value
	static public int cellValue, newCellValue;
	//-- side flag of the current cell
	static public int sideMask;
	//-- loop index for offsetting shapes
	static public int loopIndex;
	//-- x,y offset
	static public int originX, originY;
	//-- temp var
	static public int tempValue, tempColor;
	//-- temp var for colors
	static public int colorB;
	//-- shade kind [0..7] of the triangle being drawn
	static public int shapeKind;
	//-- the cell's value in nextGrid, and its fill color while drawing edges
	static public int prevCellValue, prevKind;
	//-- what's the last color that we set drawing colors with?
	static public int lastColorIndex;
	//-- index into the palette
	static public int colorIndex;
	//-- temp colors
	static public int colorFirst, colorC, colorD, colorTemp, colorOther;

	//-- random number generator
	static public Random rng = new Random();

	//-- shade kind of each triangle of a hex tile, indexed by tile
	static public int[] tileShadeA, tileShadeB, tileShadeC, tileShadeD, tileShadeE, tileShadeF;

	//-- width of terrain map, in cells
	static public int width;
	//-- height of terrain map, in cells
	static public int height;
	//-- size of a cell, in pixels
	static public int cellSize = 4;
	//-- size of a cell, minus 1 (a cache of cellSize-1)
	static public int cellSizeMinus1;
	//-- rowHeight = cellSize*3/4 (halfSize + quarterSize)
	static public int rowHeight;
	//-- rowHeight-1
	static public int rowHeightMinus1;
	//-- cell size/2
	static public int halfSize;
	//-- cell size/4
	static public int quarterSize;
	//-- cached halfSize-1
	static public int halfSizeMinus1;
	//-- cached quarterSize-1
	static public int quarterSizeMinus1;
	//-- for even topologies, drawWidth = rowHeight; otherwise it's cellSize
	static public int drawWidth;
	//-- for even topologies, halfHeight = rowHeight/2; otherwise it's cellSize/2
	static public int halfHeight;
	//-- halfHeight-1
	static public int halfHeightMinus1;
	//-- current selected type of grid
	static public int topologyType = 4;

	//-- width-1
	static public int maxX;
	//-- height-1
	static public int maxY;
	//-- x,y index into map
	static public int col, row;

	//-- side bits lookup table
	static public int[] sideBits;
	//-- side flags lookup table
	static public int[] sideFlags;
	//-- tile offsets lookup table
	static public int[] tileOffsets;
	//-- kind lookup table
	static public int[] kindLookup;

	//-- how many colors total in the palette that we allocated
	static public int colorCount = 512;

	/**
	 * Indexed by 9-bit colour numbers; every colorIndex chosen by the draw routines is looked up
	 * here by applyColor.
	 */
	static public Color palette[];
	/**
	 * 0 draws octagons coloured by kind, 1 draws octagons coloured by tile, 2 draws three edge
	 * patches per cell, and 3 draws six shaded triangles per cell.
	 */
	static public int renderMode = 3;

	//-- creates the map and builds the palette and lookup tables
	static public void initialize(int screenWidth, int screenHeight) {
		// -1 turns off seedTiles. Set growthRate after this call to turn seeding on.
		growthRate = -1;
		// The two arguments become the map's width and height in cells, not in pixels. The cell
		// size in pixels is derived from the width inside setSize.
		setSize(screenWidth, screenHeight);

		// Bits 0-2 of an index give red, bits 3-5 give green and bits 6-8 give blue. For example,
		// 248 has red bits 0, green bits 56 and blue bits 192, so it maps to (0, 224, 96). Index 0
		// is then overridden with a dark grey, which shade kinds 0 and 1 draw with.
		palette = new Color[512];
		palette[0] = new Color(64, 64, 64);
		for (int i = 1; i < 512; i++) {
			palette[i] = new Color((i & 7) * 32, (i & 56) * 4, (i & 448) / 2);
		}

		// Maps a tile number to the single neighbour it takes its kind from in computeCell: 0x02
		// means the upper one, 0x08 the lower and 0x20 the left. Tiles 1..12 cycle lower, left,
		// upper; tile 0 and tiles 13..15 map to 0 and follow no neighbour.
		sideFlags = new int[16];
		sideFlags[0x0001] = 0x0008;
		sideFlags[0x0002] = 0x0020;
		sideFlags[0x0003] = 0x0002;
		sideFlags[0x0004] = 0x0008;
		sideFlags[0x0005] = 0x0020;
		sideFlags[0x0006] = 0x0002;
		sideFlags[0x0007] = 0x0008;
		sideFlags[0x0008] = 0x0020;
		sideFlags[0x0009] = 0x0002;
		sideFlags[0x000a] = 0x0008;
		sideFlags[0x000b] = 0x0020;
		sideFlags[0x000c] = 0x0002;

		// Maps a tile number to the side it offers a neighbour. computeCell tests bit 0x01 on a
		// lower neighbour, 0x04 on an upper one and 0x10 on a left one. Tiles 1..6 repeat 0x10,
		// 0x04, 0x01, tiles 7..9 rotate this to 0x04, 0x01, 0x10, and tiles 10..12 to 0x01, 0x10,
		// 0x04.
		sideBits = new int[16];
		sideBits[0x0001] = 0x0010;
		sideBits[0x0002] = 0x0004;
		sideBits[0x0003] = 0x0001;

		sideBits[0x0004] = 0x0010;
		sideBits[0x0005] = 0x0004;
		sideBits[0x0006] = 0x0001;

		sideBits[0x0007] = 0x0004;
		sideBits[0x0008] = 0x0001;
		sideBits[0x0009] = 0x0010;

		sideBits[0x000a] = 0x0001;
		sideBits[0x000b] = 0x0010;
		sideBits[0x000c] = 0x0004;

		kindLookup = new int[16];
		kindLookup[0x0001] = 0x0001;
		kindLookup[0x0002] = 0x0010;
		kindLookup[0x0003] = 0x0004;

		kindLookup[0x0004] = 0;
		kindLookup[0x0005] = 0;
		kindLookup[0x0006] = 0;

		kindLookup[0x0007] = 0;
		kindLookup[0x0008] = 0;
		kindLookup[0x0009] = 0;

		kindLookup[0x000a] = 0;
		kindLookup[0x000b] = 0;
		kindLookup[0x000c] = 0;

		tileOffsets = new int[16];
		tileOffsets[0x0001] = 0x0010;
		tileOffsets[0x0002] = 0x0020;
		tileOffsets[0x0003] = 0x0030;

		tileOffsets[0x0004] = 0x0040;
		tileOffsets[0x0005] = 0x0050;
		tileOffsets[0x0006] = 0x0060;

		tileOffsets[0x0007] = 0x0040;
		tileOffsets[0x0008] = 0x0050;
		tileOffsets[0x0009] = 0x0060;

		tileOffsets[0x000a] = 0x0040;
		tileOffsets[0x000b] = 0x0050;
		tileOffsets[0x000c] = 0x0060;

		// Each table gives the shade kind of one of the six triangles drawn by the hex renderers.
		// Rows 0..15 serve ordinary tiles, rows 0x0c..0x1b serve kind-0x70 cells whose tile is
		// offset by 12, and row 0x19 serves the fixed value. Rows 0x1a..0x1d are never assigned,
		// so they stay at shade kind 0.
		tileShadeA = new int[0x001e];
		tileShadeB = new int[0x001e];
		tileShadeC = new int[0x001e];
		tileShadeD = new int[0x001e];
		tileShadeE = new int[0x001e];
		tileShadeF = new int[0x001e];

		tileShadeA[0x0000] = 0x0000;
		tileShadeB[0x0000] = 0x0000;
		tileShadeC[0x0000] = 0x0000;
		tileShadeD[0x0000] = 0x0000;
		tileShadeE[0x0000] = 0x0000;
		tileShadeF[0x0000] = 0x0000;

		tileShadeA[0x0001] = 0x0001;
		tileShadeB[0x0001] = 0x0002;
		tileShadeC[0x0001] = 0x0001;
		tileShadeD[0x0001] = 0x0004;
		tileShadeE[0x0001] = 0x0003;
		tileShadeF[0x0001] = 0x0005;

		tileShadeA[0x0002] = 0x0003;
		tileShadeB[0x0002] = 0x0001;
		tileShadeC[0x0002] = 0x0005;
		tileShadeD[0x0002] = 0x0001;
		tileShadeE[0x0002] = 0x0004;
		tileShadeF[0x0002] = 0x0002;

		tileShadeA[0x0003] = 0x0004;
		tileShadeB[0x0003] = 0x0005;
		tileShadeC[0x0003] = 0x0002;
		tileShadeD[0x0003] = 0x0003;
		tileShadeE[0x0003] = 0x0001;
		tileShadeF[0x0003] = 0x0001;

		tileShadeA[0x0004] = 0x0001;
		tileShadeB[0x0004] = 0x0002;
		tileShadeC[0x0004] = 0x0001;
		tileShadeD[0x0004] = 0x0004;
		tileShadeE[0x0004] = 0x0003;
		tileShadeF[0x0004] = 0x0005;

		tileShadeA[0x0005] = 0x0003;
		tileShadeB[0x0005] = 0x0001;
		tileShadeC[0x0005] = 0x0005;
		tileShadeD[0x0005] = 0x0001;
		tileShadeE[0x0005] = 0x0004;
		tileShadeF[0x0005] = 0x0002;

		tileShadeA[0x0006] = 0x0004;
		tileShadeB[0x0006] = 0x0005;
		tileShadeC[0x0006] = 0x0002;
		tileShadeD[0x0006] = 0x0003;
		tileShadeE[0x0006] = 0x0001;
		tileShadeF[0x0006] = 0x0001;

		tileShadeA[0x0007] = 0x0001;
		tileShadeB[0x0007] = 0x0001;
		tileShadeC[0x0007] = 0x0002;
		tileShadeD[0x0007] = 0x0003;
		tileShadeE[0x0007] = 0x0004;
		tileShadeF[0x0007] = 0x0005;

		tileShadeA[0x0008] = 0x0004;
		tileShadeB[0x0008] = 0x0002;
		tileShadeC[0x0008] = 0x0005;
		tileShadeD[0x0008] = 0x0001;
		tileShadeE[0x0008] = 0x0003;
		tileShadeF[0x0008] = 0x0001;

		tileShadeA[0x0009] = 0x0003;
		tileShadeB[0x0009] = 0x0005;
		tileShadeC[0x0009] = 0x0001;
		tileShadeD[0x0009] = 0x0004;
		tileShadeE[0x0009] = 0x0001;
		tileShadeF[0x0009] = 0x0002;

		tileShadeA[0x000a] = 0x0004;
		tileShadeB[0x000a] = 0x0002;
		tileShadeC[0x000a] = 0x0002;
		tileShadeD[0x000a] = 0x0003;
		tileShadeE[0x000a] = 0x0003;
		tileShadeF[0x000a] = 0x0005;

		tileShadeA[0x000b] = 0x0003;
		tileShadeB[0x000b] = 0x0002;
		tileShadeC[0x000b] = 0x0005;
		tileShadeD[0x000b] = 0x0004;
		tileShadeE[0x000b] = 0x0003;
		tileShadeF[0x000b] = 0x0002;

		tileShadeA[0x000c] = 0x0002;
		tileShadeB[0x000c] = 0x0004;
		tileShadeC[0x000c] = 0x0003;
		tileShadeD[0x000c] = 0x0002;
		tileShadeE[0x000c] = 0x0005;
		tileShadeF[0x000c] = 0x0003;

		tileShadeA[0x000d] = 0x0004;
		tileShadeB[0x000d] = 0x0006;
		tileShadeC[0x000d] = 0x0006;
		tileShadeD[0x000d] = 0x0003;
		tileShadeE[0x000d] = 0x0003;
		tileShadeF[0x000d] = 0x0005;

		tileShadeA[0x000e] = 0x0003;
		tileShadeB[0x000e] = 0x0006;
		tileShadeC[0x000e] = 0x0005;
		tileShadeD[0x000e] = 0x0004;
		tileShadeE[0x000e] = 0x0003;
		tileShadeF[0x000e] = 0x0006;

		tileShadeA[0x000f] = 0x0003;
		tileShadeB[0x000f] = 0x0005;
		tileShadeC[0x000f] = 0x0006;
		tileShadeD[0x000f] = 0x0003;
		tileShadeE[0x000f] = 0x0004;
		tileShadeF[0x000f] = 0x0006;

		tileShadeA[0x0010] = 0x0004;
		tileShadeB[0x0010] = 0x0006;
		tileShadeC[0x0010] = 0x0006;
		tileShadeD[0x0010] = 0x0003;
		tileShadeE[0x0010] = 0x0003;
		tileShadeF[0x0010] = 0x0005;

		tileShadeA[0x0011] = 0x0003;
		tileShadeB[0x0011] = 0x0006;
		tileShadeC[0x0011] = 0x0005;
		tileShadeD[0x0011] = 0x0004;
		tileShadeE[0x0011] = 0x0003;
		tileShadeF[0x0011] = 0x0006;

		tileShadeA[0x0012] = 0x0003;
		tileShadeB[0x0012] = 0x0005;
		tileShadeC[0x0012] = 0x0006;
		tileShadeD[0x0012] = 0x0003;
		tileShadeE[0x0012] = 0x0004;
		tileShadeF[0x0012] = 0x0006;

		tileShadeA[0x0013] = 0x0006;
		tileShadeB[0x0013] = 0x0006;
		tileShadeC[0x0013] = 0x0006;
		tileShadeD[0x0013] = 0x0006;
		tileShadeE[0x0013] = 0x0006;
		tileShadeF[0x0013] = 0x0003;

		tileShadeA[0x0014] = 0x0006;
		tileShadeB[0x0014] = 0x0006;
		tileShadeC[0x0014] = 0x0005;
		tileShadeD[0x0014] = 0x0006;
		tileShadeE[0x0014] = 0x0006;
		tileShadeF[0x0014] = 0x0006;

		tileShadeA[0x0015] = 0x0006;
		tileShadeB[0x0015] = 0x0003;
		tileShadeC[0x0015] = 0x0006;
		tileShadeD[0x0015] = 0x0006;
		tileShadeE[0x0015] = 0x0006;
		tileShadeF[0x0015] = 0x0006;

		tileShadeA[0x0016] = 0x0003;
		tileShadeB[0x0016] = 0x0003;
		tileShadeC[0x0016] = 0x0003;
		tileShadeD[0x0016] = 0x0003;
		tileShadeE[0x0016] = 0x0003;
		tileShadeF[0x0016] = 0x0004;

		tileShadeA[0x0017] = 0x0003;
		tileShadeB[0x0017] = 0x0003;
		tileShadeC[0x0017] = 0x0004;
		tileShadeD[0x0017] = 0x0003;
		tileShadeE[0x0017] = 0x0003;
		tileShadeF[0x0017] = 0x0003;

		tileShadeA[0x0018] = 0x0003;
		tileShadeB[0x0018] = 0x0003;
		tileShadeC[0x0018] = 0x0003;
		tileShadeD[0x0018] = 0x0003;
		tileShadeE[0x0018] = 0x0003;
		tileShadeF[0x0018] = 0x0003;

		// Row 0x19 is all shade kind 7. selectColor then uses a constant for every triangle, so
		// the fixed cell is drawn the same whatever colours the previous cell left in the colour
		// fields.
		tileShadeA[0x0019] = 0x0007;
		tileShadeB[0x0019] = 0x0007;
		tileShadeC[0x0019] = 0x0007;
		tileShadeD[0x0019] = 0x0007;
		tileShadeE[0x0019] = 0x0007;
		tileShadeF[0x0019] = 0x0007;
	}

	// sets the initial size for the grid
	static public void setSize(int w, int h) {
		width = w;
		height = h;
		maxX = w - 1;
		maxY = h - 1;
		// The map is sized so its width spans colorCount pixels. For example, 128 columns give
		// 512/128 = 4 pixels per cell. A width over 512 gives 0, which setCellSize raises to 1,
		// and a width of 0 throws ArithmeticException here.
		setCellSize(colorCount / w);

		// Both generations are reallocated, so any earlier map content is lost on resize.
		grid = new int[w][h];
		nextGrid = new int[w][h];

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				grid[i][j] = 0;
				nextGrid[i][j] = 0;
			}
		}

		// Also sets needsRedraw, so the next render paints the whole new map.
		clearCells();
	}

	/**
	 * Sets the size of the cell.
	 * @param newSize cell size in pixels
	 */
	static public void setCellSize(int newSize) {
		// The side of a cell's bounding square in pixels. Every draw routine places cells at
		// col*cellSize horizontally and row*rowHeight vertically.
		cellSize = newSize;
		// The derived sizes are computed from newSize before the clamps below. A size of 0 or 1
		// still leaves halfSize and quarterSize at 0 here.
		// Example for the derived sizes: a cell size of 16 gives half 8, quarter 4 and rowHeight
		// 12. Rows are spaced 3/4 of a cell apart, so hex rows overlap.
		halfSize = cellSize >> 1;
		quarterSize = cellSize >> 2;
		rowHeight = halfSize + quarterSize;

		cellSizeMinus1 = cellSize - 1;
		halfSizeMinus1 = halfSize - 1;
		quarterSizeMinus1 = quarterSize - 1;
		rowHeightMinus1 = rowHeight - 1;

		// drawWidth and halfHeight depend on topologyType at the time of this call, so a later
		// change of topology only takes effect on the next setCellSize.
		if (isEvenTopology() != 0) {
			drawWidth = rowHeight;
			halfHeight = rowHeight >>> 1;
			halfHeightMinus1 = (rowHeight >>> 1) - 1;
		} else {
			drawWidth = cellSize;
			halfHeight = halfSize;
			halfHeightMinus1 = halfSize - 1;
		}

		// These clamps keep tiny cells at least a pixel wide. For example, size 2 gives halfSize
		// 1, so halfSizeMinus1 becomes 0+1 = 1, and cellSizeMinus1 becomes 2 instead of 1. The
		// clamp to cellSize 1 comes last, so for size 0 the derived values were already computed
		// from 0.
		if (cellSize < 3) {
			cellSizeMinus1 = cellSize;
		}
		if (halfSize < 3) {
			halfSizeMinus1++;
		}
		if (halfHeight < 3) {
			halfHeightMinus1++;
		}
		if (halfSize < 1) {
			halfSize = 1;
		}
		if (cellSize < 1) {
			cellSize = 1;
		}
	}

	// clears the cells in the grid
	static public void clearCells() {
		// Masking the low eight bits zeroes every cell, because cell values never use bits above
		// 0x7f. Only grid is cleared here; nextGrid keeps its contents.
		for (col = width; col-- > 0; ) {
			for (row = height; row-- > 0; ) {
				grid[col][row] &= 0xffffff00;
			}
		}
		needsRedraw = true;
	}

	// the main method that updates the current terrain patterns 
	static public final void update() {
		// On a map one cell wide or high, the hex neighbour rules are skipped. The next generation
		// is a plain copy, followed by the usual seeding and decay.
		if ((width == 1) || (height == 1)) {
			copyGrid();
			seedTiles();
			decayCells();
			return;
		}

		// The four border passes use getCell, which reads 0 outside the map, because direct
		// indexing would run off the array there. Column 0 and column maxX cover every row, and
		// rows 0 and maxY add only columns 1..maxX-1, so each corner is computed once.
		for (col = 0, row = height; row-- > 0; ) {
			updateCell();
		}

		for (col = maxX, row = height; row-- > 0; ) {
			updateCell();
		}

		// With row 0 the upper neighbour is row -1, which getCell reports as 0.
		for (row = 0, col = maxX; col-- > 1; ) {
			updateCell();
		}

		for (row = maxY, col = maxX; col-- > 1; ) {
			updateCell();
		}

		// The interior covers rows 1..maxY-1 and columns 1..maxX-1. There, col-1, col+1, row-1 and
		// row+1 are all inside the array, so it indexes grid directly without bounds checks.
		for (row = maxY; row-- > 1; ) {
			for (col = maxX; col-- > 1; ) {
				neighborLeft = grid[col - 1][row];
				// On odd rows, which are drawn shifted right by half a cell, the upper and lower
				// neighbours sit at col+1. On even rows they sit at col. For example, cell (3,5)
				// reads (4,4) and (4,6), while cell (3,4) reads (3,3) and (3,5).
				neighborUpper = grid[col + (row & 1)][row - 1];
				neighborLower = grid[col + (row & 1)][row + 1];
				// When all three neighbours are 0, the next value is 0, whatever the cell itself
				// holds, including 0x7f. computeCell is not called at all in that case.
				if ((neighborLeft | neighborUpper | neighborLower) == 0) {
					if (nextGrid[col][row] != 0) {
						nextGrid[col][row] = 0;
					}
				} else {
					cellValue = grid[col][row];
					computeCell();
				}
			}
		}

		// Seeding runs before decay, so a cell seeded this step can be erased again in the same
		// step.
		seedTiles();
		decayCells();
	}

	// for the hex grid: updates the cell found the current x,y column, row
	static public final void updateCell() {
		// Same neighbour rule as the interior loop in update, but read through getCell so border
		// cells see 0 beyond the map. The caller must set col and row first.
		neighborLeft = getCell(col - 1, row);
		neighborUpper = getCell(col + (row & 1), row - 1);
		neighborLower = getCell(col + (row & 1), row + 1);
		if ((neighborLeft | neighborUpper | neighborLower) == 0) {
			if (nextGrid[col][row] != 0) {
				nextGrid[col][row] = 0;
			}
			return;
		}
		cellValue = grid[col][row];
		computeCell();
	}

	/**
	 * This method computes the next state for the cell
	 * depending on the previous and neighboring cell state.
	 */
	static public final void computeCell() {

		// The fixed value is kept unchanged, but only when at least one neighbour is non-zero;
		// otherwise the caller has already written 0.
		if (cellValue == 0x7f) {
			newCellValue = 0x7f;
		} else {
			// The next value starts as the bare tile number, with the kind dropped. The switch
			// below supplies a kind from the neighbour this tile follows.
			newCellValue = cellValue & 0xf;
			if (newCellValue != 0) {
				sideMask = sideFlags[newCellValue];
				// A following tile copies bits 0xf0 of its source neighbour. For example, tile 3
				// follows the upper neighbour; with an upper neighbour of 0x25 the cell becomes
				// 0x23. If that neighbour is empty, kindless or the fixed value, the cell becomes
				// 0. Tiles with flag 0 keep their bare tile number.
				switch (sideMask) {
					default:
						break;

					case 0x0002:
						if (neighborUpper != 0x7f) {
							tempValue = neighborUpper & 0xf0;
							if (tempValue != 0) {
								newCellValue |= tempValue;
							} else {
								newCellValue = 0;
							}
						} else {
							newCellValue = 0;
						}
						break;

					case 0x0008:
						if (neighborLower != 0x7f) {
							tempValue = neighborLower & 0xf0;
							if (tempValue != 0) {
								newCellValue |= tempValue;
							} else {
								newCellValue = 0;
							}
						} else {
							newCellValue = 0;
						}
						break;

					case 0x0020:
						if (neighborLeft != 0x7f) {
							tempValue = neighborLeft & 0xf0;
							if (tempValue != 0) {
								newCellValue |= tempValue;
							} else {
								newCellValue = 0;
							}
						} else {
							newCellValue = 0;
						}
						break;
				}

				// For a cell of kind 0x70, tiles 4, 5 and 6 are renumbered according to the kind
				// just taken from the neighbour. For example, tile 4 picking up kind 0x10 becomes
				// 0x1a. Tile and kind combinations not listed keep the value from the switch.
				if ((cellValue & 0x70) == 0x70) {
					tempValue = newCellValue & 0xf;
					tempColor = newCellValue & 0x70;
					if (tempValue == 0x4) {
						switch (tempColor) {
							default:
								break;
							case 0x10:
							case 0x40:
								newCellValue = 0xa | tempColor;
								break;
							case 0x30:
							case 0x60:
								newCellValue = 0x7 | tempColor;
								break;
						}
					}
					if (tempValue == 0x5) {
						switch (tempColor) {
							default:
								break;
							case 0x10:
							case 0x40:
								newCellValue = 0x8 | tempColor;
								break;
							case 0x20:
							case 0x50:
								newCellValue = 0xb | tempColor;
								break;
						}
					}
					if (tempValue == 0x6) {
						switch (tempColor) {
							default:
								break;
							case 0x20:
							case 0x50:
								newCellValue = 0x9 | tempColor;
								break;
							case 0x60:
							case 0x30:
								newCellValue = 0xc | tempColor;
								break;
						}
					}
				}
			}
			// An upper-right source applies when the lower neighbour is a tile whose side bit is
			// 0x01 (tiles 3, 6, 8 and 10), its kind is not 0x70, and this cell does not itself
			// follow the lower neighbour. Only an empty cell or tile 9 accepts it. The neighbour's
			// kind moves down into the tile nibble, so an empty cell under 0x23 becomes 0x72.
			if (((sideBits[neighborLower & 0xf] & 0x01) != 0)
					&& ((sideFlags[cellValue & 0xf] != 0x0008))
					&& ((neighborLower & 0x70) != 0x70)) {
				if (((cellValue == 0) || ((cellValue & 0xf) == 0x9))) {
					if (cellValue != 0) {
						// A tile-9 cell keeps the kind bits already in newCellValue and replaces
						// only its tile. An empty cell gets kind 0x70.
						newCellValue = (newCellValue & 0x70)
								| ((neighborLower & 0x70) >>> 4);
					} else {
						newCellValue = 0x70 | ((neighborLower & 0x70) >>> 4);
					}
				}
			}
			// Same rule for the upper neighbour: side bit 0x04 (tiles 2, 5, 7 and 12), accepted by
			// an empty cell or tile 8.
			if (((sideBits[neighborUpper & 0xf] & 0x04) != 0)
					&& ((sideFlags[cellValue & 0xf] != 0x0002))
					&& ((neighborUpper & 0x70) != 0x70)) {
				if (((cellValue == 0) || ((cellValue & 0xf) == 0x8))) {
					if (cellValue != 0) {
						newCellValue = (newCellValue & 0x70)
								| ((neighborUpper & 0x70) >>> 4);
					} else {
						newCellValue = 0x70 | ((neighborUpper & 0x70) >>> 4);
					}
				}
			}
			// Same rule for the left neighbour: side bit 0x10 (tiles 1, 4, 9 and 11), accepted by
			// an empty cell or tile 7. Because it runs after the lower and upper checks, it
			// overwrites their result when more than one matches.
			if (((sideBits[neighborLeft & 0xf] & 0x10) != 0)
					&& ((sideFlags[cellValue & 0xf] != 0x0020))
					&& ((neighborLeft & 0x70) != 0x70)) {
				if (((cellValue == 0) || ((cellValue & 0xf) == 0x7))) {
					if (cellValue != 0) {
						newCellValue = (newCellValue & 0x70)
								| ((neighborLeft & 0x70) >>> 4);
					} else {
						newCellValue = 0x70 | ((neighborLeft & 0x70) >>> 4);
					}
				}
			}
			// These three exact-value matches apply only to an empty cell and run last, so they
			// override the three rules above. The left match is checked last of all and wins over
			// the other two.
			if ((neighborLower == 0x21) && (sideFlags[cellValue & 0xf] != 0x0008)
					&& (cellValue == 0)) {
				newCellValue = 0x77;
			}
			if ((neighborUpper == 0x13) && (sideFlags[cellValue & 0xf] != 0x0002)
					&& (cellValue == 0)) {
				newCellValue = 0x79;
			}
			if ((neighborLeft == 0x32) && (sideFlags[cellValue & 0xf] != 0x0020)
					&& (cellValue == 0)) {
				newCellValue = 0x78;
			}
		}

		// Only nextGrid is written. grid stays unchanged for the whole pass, so the order in which
		// cells are visited does not affect the result.
		nextGrid[col][row] = newCellValue;
	}

	// copies the grid into the next grid when the map is only one cell wide or high
	static public final void copyGrid() {
		// From update this is only reached when width or height is 1. The single-row and
		// single-column cases copy just that line, and a 1x1 map copies its only cell.
		if ((width != 1) || (height != 1)) {
			if (height == 1) {
				for (col = 0; col < width; col++) {
					nextGrid[col][0] = grid[col][0];
				}
			} else if (width == 1) {
				for (row = 0; row < height; row++) {
					nextGrid[0][row] = grid[0][row];
				}
			} else {
				for (col = 0; col < width; col++) {
					for (row = 0; row < height; row++) {
						nextGrid[col][row] = grid[col][row];
					}
				}
			}
		} else {
			nextGrid[0][0] = grid[0][0];
		}
	}

	// gets the state of the cell at x,y column, row
	static public final int getCell(int theX, int theY) {
		int rtnValue;
 
		// Any coordinate off the map reads as an empty cell, so border cells are treated as having
		// empty neighbours beyond the edge.
		if (theX < 0) {
			rtnValue = 0;
		} else if (theX > maxX) {
			rtnValue = 0;
		} else if (theY < 0) {
			rtnValue = 0;
		} else if (theY > maxY) {
			rtnValue = 0;
		} else {
			rtnValue = grid[theX][theY];
		}

		return rtnValue;
	}

	// replaces random occupied cells of the next grid with random tiles
	static public final void seedTiles() {
		// A rate of -1 turns seeding off, and initialize leaves it so. A rate of 0 runs the draw
		// step but makes no attempts.
		if (growthRate != -1) {
			if ((frameCounter & 3) == 0) {
				randomSeed = rng.nextInt();
				// This gives the number of attempts, growthRate/4096 of the area. For example, a
				// rate of 4 on a 128x128 map gives 4*16384>>>12 = 16. The same cell may be picked
				// twice.
				tempValue = growthRate * width * height >>> 12;
				while (tempValue-- > 0) {
					// The unsigned shifts make the value non-negative before the modulo, so col
					// and row always land in 0..width-1 and 0..height-1. Using bits from 2 and
					// from 12 up keeps the column and row choices from coming from the same low
					// bits.
					col = (randomSeed >>> 2) % width;
					row = (randomSeed >>> 12) % height;
					randomSeed = rng.nextInt();
					// Only cells that are already occupied and not fixed are replaced, so seeding
					// never fills an empty cell. The attempt count is the same formula as in
					// decayCells.
					if ((nextGrid[col][row] != 0)
							&& (nextGrid[col][row] != 0x7f)) {
						nextGrid[col][row] = randomTile();
					}
				}
			}
		}
	}

	// decays the grid by the current decay rate
	static public final void decayCells() {
		// The attempt count is decayRate*width*height>>>12. For example, the default rate 4 on a
		// 64x64 map gives 4*4096>>>12 = 4 erasures, and repeated picks of one cell count
		// separately.
		if ((frameCounter & 3) == 0) {
			if (decayRate != -1) {
				randomSeed = rng.nextInt();
				tempValue = decayRate * width * height >>> 12;
				while (tempValue-- > 0) {
					col = (randomSeed >>> 2) % width;
					row = (randomSeed >>> 12) % height;
					randomSeed = rng.nextInt();
					// Every cell but the fixed value can be erased, occupied or not.
					if (nextGrid[col][row] != 0x7f) {
						nextGrid[col][row] = 0;
					}
				}
			}
		}
	}

	/*
	 * Draws the map. After a clear, or when the redraw level of HexHAL
	 * is above 16, the whole map is drawn again; otherwise only the
	 * cells whose state differs between the grids are drawn.
	 *
	 * The render mode selects which tile pattern is drawn for the cells.
	 *
	 * @param g
	 */
	static public final void render(Graphics g) {
		graphics = g;
		// Reset on every call, so the first applyColor in this call always sets the colour on the
		// new Graphics.
		lastColorIndex = -1;

		if (needsRedraw || (HexHAL.redrawLevel > 16)) {
			graphics.setColor(Color.black);
			// Clears a fixed 9999x9999 area to black before the full draw.
			graphics.fillRect(0, 0, 9999, 9999);
			// A renderMode outside 0..3 draws nothing here, but still clears the area and resets
			// needsRedraw.
			switch (renderMode) {
			case 0:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawOctagonTile();
					}
				}
				break;
			case 1:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawSimpleTile();
					}
				}
				break;
			case 2:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawEdges();
					}
				}
				break;
			case 3:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawHexFull();
					}
				}
				break;
			}
			needsRedraw = false;
		} else {
			// Each diff routine compares grid with nextGrid cell by cell and repaints only the
			// cells or patches whose drawing would differ.
			switch (renderMode) {
			case 0:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawOctagonDiff();
					}
				}
				break;
			case 1:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawSimpleDiff();
					}
				}
				break;
			case 2:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawEdgesDiff();
					}
				}
				break;
			case 3:
				for (col = width; col-- > 0; ) {
					for (row = height; row-- > 0; ) {
						drawHexDiff();
					}
				}
				break;
			}
		}
	}

	/**
	 * Draws one cell in mode 3 as six triangles: top-left, top-right, left, right, bottom-left and
	 * bottom-right. Each is shaded by the matching tileShade table. With cellSize 16, the first
	 * triangle runs through (x, y+3), (x+7, y) and (x+7, y+7). Odd rows are shifted right by
	 * halfSize to make the offset hex layout.
	 */
	static private void drawHexFull() {
		// get the x,y offsets and store them
		originX = col * cellSize;
		originY = row * rowHeight;

		// find the tile to draw from the cell's current state
		tempValue = grid[col][row];

		// The fixed value uses row 0x19 directly. The colour fields are not set in that case,
		// which is harmless because row 0x19 only uses kind 7.
		if (tempValue == 0x7f) {
			tempValue = 0x19;
		} else {
			// A kind-0x70 cell indexes rows 12..27 (tile nibble + 12) and uses a different colour
			// set. For example, 0x72 uses row 14.
			if ((tempValue & 0x70) == 0x70) {
				tempValue = (tempValue & 0xf) + 0xc;
				tempColor = 0;
				colorB = 247;
				colorC = 0x0;
				colorD = 0x017f;
			} else {
				// An ordinary cell uses only its tile nibble and a fixed colour set, so its kind
				// bits do not change how it looks in this mode.
				tempValue &= 0xf;
				tempColor = 248;
				colorB = 247;
				colorC = 21;
				colorD = 33;
			}
		}

		// Each triangle picks a shade kind, maps it to a palette index, then sets that colour only
		// if it differs from the last one set.
		shapeKind = tileShadeA[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1;
		triX[2] = triX[1];
		triY[0] = originY + quarterSizeMinus1;
		triY[1] = originY;
		triY[2] = originY + halfSizeMinus1;
		// Odd rows shift all three x coordinates by halfSize. The offset is applied after the
		// points are built, so every triangle must be rebuilt from originX each time.
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeB[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + halfSize + halfSizeMinus1;
		triX[1] = originX + halfSize;
		triX[2] = triX[1];
		triY[0] = originY + quarterSizeMinus1;
		triY[1] = originY;
		triY[2] = originY + halfSizeMinus1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeC[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1 - 1;
		triX[2] = originX;
		triY[0] = originY + quarterSize;
		triY[1] = originY + halfSize - 1;
		triY[2] = originY + halfSize + quarterSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeD[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + cellSizeMinus1;
		triX[1] = originX + halfSize + 1;
		triX[2] = originX + cellSizeMinus1;
		triY[0] = originY + quarterSize;
		triY[1] = originY + halfSize - 1;
		triY[2] = originY + halfSize + quarterSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeE[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1;
		triX[2] = triX[1];
		triY[0] = originY + halfSize + quarterSizeMinus1;
		triY[1] = originY + halfSize;
		triY[2] = originY + cellSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeF[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + halfSize + halfSizeMinus1;
		triX[1] = originX + halfSize;
		triX[2] = triX[1];
		triY[0] = originY + halfSize + quarterSizeMinus1;
		triY[1] = originY + halfSize;
		triY[2] = originY + cellSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);
	}

	/**
	 * Mode 3 incremental draw: repaints a cell from its grid value only where the mode-3 drawing
	 * of grid and nextGrid would differ.
	 */
	static private void drawHexDiff() {
		originX = col * cellSize;
		originY = row * rowHeight;

		tempValue = grid[col][row];
		prevCellValue = nextGrid[col][row];

		if (tempValue == prevCellValue) {
			return;
		}

		// When neither value has kind 0x70 and both have the same tile nibble, the drawing is
		// identical because ordinary cells use fixed colours. So a change in kind alone is
		// skipped.
		if ((tempValue & 0x70) != 0x70 && (prevCellValue & 0x70) != 0x70
				&& (tempValue & 0xf) == (prevCellValue & 0xf)) {
			return;
		}

		if (tempValue == 0x7f) {
			tempValue = 0x19;
		} else {
			if ((tempValue & 0x70) == 0x70) {
				tempValue = (tempValue & 0xf) + 0xc;
				tempColor = 0;
				colorB = 247;
				colorC = 0;
				colorD = 0x017f;
			} else {
				tempValue &= 0xf;
				tempColor = 248;
				colorB = 247;
				colorC = 21;
				colorD = 33;
			}

		}

		shapeKind = tileShadeA[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1;
		triX[2] = triX[1];
		triY[0] = originY + quarterSizeMinus1;
		triY[1] = originY;
		triY[2] = originY + halfSizeMinus1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeB[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + halfSize + halfSizeMinus1;
		triX[1] = originX + halfSize;
		triX[2] = triX[1];
		triY[0] = originY + quarterSizeMinus1;
		triY[1] = originY;
		triY[2] = originY + halfSizeMinus1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeC[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1 - 1;
		triX[2] = originX;
		triY[0] = originY + quarterSize;
		triY[1] = originY + halfSize - 1;
		triY[2] = originY + halfSize + quarterSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeD[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + cellSizeMinus1;
		triX[1] = originX + halfSize + 1;
		triX[2] = originX + cellSizeMinus1;
		triY[0] = originY + quarterSize;
		triY[1] = originY + halfSize - 1;
		triY[2] = originY + halfSize + quarterSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeE[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX;
		triX[1] = originX + halfSizeMinus1;
		triX[2] = triX[1];
		triY[0] = originY + halfSize + quarterSizeMinus1;
		triY[1] = originY + halfSize;
		triY[2] = originY + cellSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);

		shapeKind = tileShadeF[tempValue];
		selectColor();
		applyColor();

		triX[0] = originX + halfSize + halfSizeMinus1;
		triX[1] = originX + halfSize;
		triX[2] = triX[1];
		triY[0] = originY + halfSize + quarterSizeMinus1;
		triY[1] = originY + halfSize;
		triY[2] = originY + cellSizeMinus1 - 1;
		if ((row & 1) != 0) {
			offsetTriX();
		}

		graphics.fillPolygon(triX, triY, 3);
	}

	/**
	 * Turns shapeKind into colorIndex. Kinds 2..5 read the colour fields set by the hex renderer
	 * for the current cell, and kinds 6 and 7 use constants. Any other kind leaves colorIndex as
	 * it was.
	 */
	static private void selectColor() {
		switch (shapeKind) {
		case 0:
			colorIndex = 0;
			break;
		case 1:
			colorIndex = 0;
			break;
		case 2:
			colorIndex = colorC;
			break;
		case 3:
			colorIndex = colorD;
			break;
		case 4:
			colorIndex = tempColor;
			break;
		case 5:
			colorIndex = colorB;
			break;
		case 6:
			colorIndex = 0x017f;
			break;
		case 7:
			colorIndex = 0x01da;
			break;
		}
	}

	/**
	 * Mode 2 incremental draw. Each cell has three patches: an upper-right hexagon, a left octagon
	 * and a lower-right hexagon. Each patch is repainted only if its colour from grid differs from
	 * its colour from nextGrid.
	 */
	static private void drawEdgesDiff() {
		tempValue = grid[col][row];
		prevCellValue = nextGrid[col][row];
		if (tempValue == prevCellValue) {
			return;
		}

		originX = col * cellSize;
		originY = row * rowHeight;

		// A kind-0x70 cell colours its marked patches with 0x017f and the rest with palette index
		// 4. Other cells use 128 for marked patches and their kind bits, 0x00..0x60, for the rest.
		if ((tempValue & 0x70) == 0x70) {
			colorFirst = 0x017f;
			tempColor = 4;
			tempValue &= 0xf;
		} else {
			colorFirst = 128;
			tempColor = tempValue & 0x70;
			tempValue &= 0xf;
		}

		// The same colour rule is applied to the nextGrid value, using separate fields, so both
		// sides can be compared patch by patch.
		if ((prevCellValue & 0x70) == 0x70) {
			colorOther = 0x017f;
			prevKind = 4;
			prevCellValue &= 0xf;
		} else {
			colorOther = 128;
			prevKind = prevCellValue & 0x70;
			prevCellValue &= 0xf;
		}

		// The three tile sets mark which patches take the first colour. Each tile 1..12 is in
		// exactly two of the three sets, for example tile 1 in the upper and left sets. Tiles 0
		// and 13..15 are in none, so all three patches take the kind colour.
		if ((tempValue == 0x1) || (tempValue == 0x2) || (tempValue == 0x4)
				|| (tempValue == 0x5) || (tempValue == 0x7) || (tempValue == 0x8)
				|| (tempValue == 0x0a) || (tempValue == 0x0b)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		if ((prevCellValue == 0x1) || (prevCellValue == 0x2)
				|| (prevCellValue == 0x4) || (prevCellValue == 0x5)
				|| (prevCellValue == 0x7) || (prevCellValue == 0x8)
				|| (prevCellValue == 0x0a) || (prevCellValue == 0x0b)) {
			colorTemp = colorOther;
		} else {
			colorTemp = prevKind;
		}

		// applyColor is only called when the patch is drawn, so lastColorIndex keeps tracking the
		// colour actually set on the Graphics.
		if (colorIndex != colorTemp) {
			applyColor();
			polyX6[0] = originX + quarterSize + 1;
			polyX6[1] = originX + halfSizeMinus1;
			polyX6[2] = originX + halfSize;
			polyX6[3] = originX + cellSizeMinus1;
			polyX6[4] = polyX6[3];
			polyX6[5] = originX + halfSize;
			polyY6[0] = originY + (quarterSizeMinus1 >>> 1);
			polyY6[1] = originY;
			polyY6[2] = originY;
			polyY6[3] = originY + quarterSizeMinus1;
			polyY6[4] = originY + halfSizeMinus1;
			polyY6[5] = originY + halfSizeMinus1;
			if ((row & 1) != 0) {
				offsetPolyX6();
			}

			graphics.fillPolygon(polyX6, polyY6, 6);
		}

		// Left patch, drawn as an eight-point outline whose last four points retrace the first
		// four x positions in reverse.
		if ((tempValue == 0x1) || (tempValue == 0x3) || (tempValue == 0x4)
				|| (tempValue == 0x6) || (tempValue == 0x7) || (tempValue == 0x9)
				|| (tempValue == 0x0a) || (tempValue == 0x0c)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		if ((prevCellValue == 0x1) || (prevCellValue == 0x3)
				|| (prevCellValue == 0x4) || (prevCellValue == 0x6)
				|| (prevCellValue == 0x7) || (prevCellValue == 0x9)
				|| (prevCellValue == 0x0a) || (prevCellValue == 0x0c)) {
			colorTemp = colorOther;
		} else {
			colorTemp = prevKind;
		}

		if (colorIndex != colorTemp) {
			applyColor();
			polyX8[0] = originX;
			polyX8[1] = originX + quarterSize - 1;
			polyX8[2] = originX + quarterSize;
			polyX8[3] = originX + halfSizeMinus1;
			polyX8[4] = polyX8[3];
			polyX8[5] = polyX8[2];
			polyX8[6] = polyX8[1];
			polyX8[7] = polyX8[0];
			polyY8[0] = originY + quarterSize;
			polyY8[1] = originY + (quarterSizeMinus1 >>> 1) + 1;
			polyY8[2] = originY + (quarterSizeMinus1 >>> 1);
			polyY8[3] = originY + halfSizeMinus1;
			polyY8[4] = originY + halfSize;
			polyY8[5] = originY + halfSize + quarterSizeMinus1 + (quarterSize >>> 1);
			polyY8[6] = originY + halfSize + quarterSizeMinus1 + (quarterSize >>> 1) - 1;
			polyY8[7] = originY + halfSize + quarterSizeMinus1;
			if ((row & 1) != 0) {
				offsetPolyX8();
			}

			graphics.fillPolygon(polyX8, polyY8, 8);
		}

		// Lower-right patch, the mirror image of the first hexagon about the middle of the cell.
		if ((tempValue == 0x2) || (tempValue == 0x3) || (tempValue == 0x5)
				|| (tempValue == 0x6) || (tempValue == 0x8) || (tempValue == 0x9)
				|| (tempValue == 0x0b) || (tempValue == 0x0c)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		if ((prevCellValue == 0x2) || (prevCellValue == 0x3)
				|| (prevCellValue == 0x5) || (prevCellValue == 0x6)
				|| (prevCellValue == 0x8) || (prevCellValue == 0x9)
				|| (prevCellValue == 0x0b) || (prevCellValue == 0x0c)) {
			colorTemp = colorOther;
		} else {
			colorTemp = prevKind;
		}

		if (colorIndex != colorTemp) {
			applyColor();
			polyX6[0] = originX + quarterSize + 1;
			polyX6[1] = originX + halfSize;
			polyX6[2] = originX + halfSize;
			polyX6[3] = originX + cellSizeMinus1;
			polyX6[4] = polyX6[3];
			polyX6[5] = originX + halfSize;
			polyY6[0] = originY + halfSize + quarterSize + (quarterSizeMinus1 - 1 >>> 1);
			polyY6[1] = originY + cellSizeMinus1;
			polyY6[2] = originY + cellSizeMinus1;
			polyY6[3] = originY + cellSizeMinus1 - quarterSize;
			polyY6[4] = originY + halfSize;
			polyY6[5] = originY + halfSize;
			if ((row & 1) != 0) {
				offsetPolyX6();
			}

			graphics.fillPolygon(polyX6, polyY6, 6);
		}
	}

	/**
	 * Mode 2 full draw: paints all three patches of the cell with the same colour rules as
	 * drawEdgesDiff, with no comparison.
	 */
	static private void drawEdges() {
		originX = col * cellSize;
		originY = row * rowHeight;
		tempValue = grid[col][row];
		if ((tempValue & 0x70) == 0x70) {
			colorFirst = 0x017f;
			tempColor = 4;
			tempValue &= 0xf;
		} else {
			colorFirst = 128;
			tempColor = tempValue & 0x70;
			tempValue &= 0xf;
		}

		if ((tempValue == 0x1) || (tempValue == 0x2) || (tempValue == 0x4)
				|| (tempValue == 0x5) || (tempValue == 0x7) || (tempValue == 0x8)
				|| (tempValue == 0x0a) || (tempValue == 0x0b)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		applyColor();
		polyX6[0] = originX + quarterSize + 1;
		polyX6[1] = originX + halfSizeMinus1;
		polyX6[2] = originX + halfSize;
		polyX6[3] = originX + cellSizeMinus1;
		polyX6[4] = polyX6[3];
		polyX6[5] = originX + halfSize;
		polyY6[0] = originY + (quarterSizeMinus1 >>> 1);
		polyY6[1] = originY;
		polyY6[2] = originY;
		polyY6[3] = originY + quarterSizeMinus1;
		polyY6[4] = originY + halfSizeMinus1;
		polyY6[5] = originY + halfSizeMinus1;
		if ((row & 1) != 0) {
			offsetPolyX6();
		}

		graphics.fillPolygon(polyX6, polyY6, 6);

		if ((tempValue == 0x1) || (tempValue == 0x3) || (tempValue == 0x4)
				|| (tempValue == 0x6) || (tempValue == 0x7) || (tempValue == 0x9)
				|| (tempValue == 0x0a) || (tempValue == 0x0c)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		applyColor();
		polyX8[0] = originX;
		polyX8[1] = originX + quarterSize - 1;
		polyX8[2] = originX + quarterSize;
		polyX8[3] = originX + halfSizeMinus1;
		polyX8[4] = polyX8[3];
		polyX8[5] = polyX8[2];
		polyX8[6] = polyX8[1];
		polyX8[7] = polyX8[0];
		polyY8[0] = originY + quarterSize;
		polyY8[1] = originY + (quarterSizeMinus1 >>> 1) + 1;
		polyY8[2] = originY + (quarterSizeMinus1 >>> 1);
		polyY8[3] = originY + halfSizeMinus1;
		polyY8[4] = originY + halfSize;
		polyY8[5] = originY + halfSize + quarterSizeMinus1 + (quarterSize >>> 1);
		polyY8[6] = originY + halfSize + quarterSizeMinus1 + (quarterSize >>> 1) - 1;
		polyY8[7] = originY + halfSize + quarterSizeMinus1;
		if ((row & 1) != 0) {
			offsetPolyX8();
		}

		graphics.fillPolygon(polyX8, polyY8, 8);

		if ((tempValue == 0x2) || (tempValue == 0x3) || (tempValue == 0x5)
				|| (tempValue == 0x6) || (tempValue == 0x8) || (tempValue == 0x9)
				|| (tempValue == 0x0b) || (tempValue == 0x0c)) {
			colorIndex = colorFirst;
		} else {
			colorIndex = tempColor;
		}

		applyColor();
		polyX6[0] = originX + quarterSize + 1;
		polyX6[1] = originX + halfSize;
		polyX6[2] = originX + halfSize;
		polyX6[3] = originX + cellSizeMinus1;
		polyX6[4] = polyX6[3];
		polyX6[5] = originX + halfSize;
		polyY6[0] = originY + halfSize + quarterSize + (quarterSizeMinus1 - 1 >>> 1);
		polyY6[1] = originY + cellSizeMinus1;
		polyY6[2] = originY + cellSizeMinus1;
		polyY6[3] = originY + cellSizeMinus1 - quarterSize;
		polyY6[4] = originY + halfSize;
		polyY6[5] = originY + halfSize;
		if ((row & 1) != 0) {
			offsetPolyX6();
		}

		graphics.fillPolygon(polyX6, polyY6, 6);
	}

	/**
	 * Shifts the triangle right by halfSize for odd rows. The loop counts down from 3, so it
	 * touches indices 2, 1 and 0.
	 */
	static private void offsetTriX() {
		loopIndex = 3;
		while (loopIndex-- > 0) {
			triX[loopIndex] += halfSize;
		}
	}

	static private void offsetPolyX6() {
		loopIndex = 6;
		while (loopIndex-- > 0) {
			polyX6[loopIndex] += halfSize;
		}
	}

	static private void offsetPolyX8() {
		loopIndex = 8;
		while (loopIndex-- > 0) {
			polyX8[loopIndex] += halfSize;

		}
	}

	/**
	 * Mode 0 full draw: one octagon per cell, coloured by its kind. With cellSize 16, the x points
	 * are x, x+7, x+8 and x+15, and the y points are y+3, y, y, y+3, y+11, y+14, y+14 and y+11.
	 */
	static private void drawOctagonTile() {
		tempValue = grid[col][row];

		originX = col * cellSize;
		originY = row * rowHeight;

		// Kind 0x70 takes a fixed colour, which also covers the fixed value 0x7f.
		if ((tempValue & 0x70) == 0x70) {
			colorIndex = 0x017f;
		} else {
			tempValue &= 0x70;
			// For example, a kind of 0x30 gives 6^3 = 5, and the result always falls within 0..15.
			colorIndex = (tempValue >>> 3) ^ (tempValue >>> 4);
		}

		applyColor();

		// Points 4..7 reuse the x values of points 3..0, so the outline runs across the top and
		// back along the bottom.
		polyX8[0] = originX;
		polyX8[1] = originX + halfSizeMinus1;
		polyX8[2] = polyX8[1] + 1;
		polyX8[3] = originX + halfSize + halfSizeMinus1;

		polyX8[4] = polyX8[3];
		polyX8[5] = polyX8[2];
		polyX8[6] = polyX8[1];
		polyX8[7] = polyX8[0];

		polyY8[0] = originY + quarterSizeMinus1;
		polyY8[1] = originY;
		polyY8[2] = originY;
		polyY8[3] = polyY8[0];

		polyY8[4] = originY + halfSize + quarterSizeMinus1;
		polyY8[5] = originY + cellSizeMinus1 - 1;
		polyY8[6] = polyY8[5];
		polyY8[7] = polyY8[4];

		if ((row & 1) != 0) {
			offsetPolyX8();
		}

		graphics.fillPolygon(polyX8, polyY8, 8);
	}

	/**
	 * Mode 0 incremental draw: repaints the octagon in grid's colour whenever the raw values
	 * differ, even when both values give the same colour.
	 */
	static private void drawOctagonDiff() {
		tempValue = grid[col][row];
		tempColor = nextGrid[col][row];

		// tempColor holds the nextGrid value here, not a colour.
		if (tempValue == tempColor) {
			return;
		}

		if ((tempValue & 0x70) == 0x70) {
			colorIndex = 0x017f;
		} else {
			tempValue &= 0x70;

			colorIndex = (tempValue >>> 3) ^ (tempValue >>> 4);
		}

		originX = col * cellSize;
		originY = row * rowHeight;

		applyColor();

		polyX8[0] = originX;
		polyX8[1] = originX + halfSizeMinus1;
		polyX8[2] = polyX8[1] + 1;
		polyX8[3] = originX + halfSize + halfSizeMinus1;

		polyX8[4] = polyX8[3];
		polyX8[5] = polyX8[2];
		polyX8[6] = polyX8[1];
		polyX8[7] = polyX8[0];

		polyY8[0] = originY + quarterSizeMinus1;
		polyY8[1] = originY;
		polyY8[2] = originY;
		polyY8[3] = polyY8[0];

		polyY8[4] = originY + halfSize + quarterSizeMinus1;
		polyY8[5] = originY + cellSizeMinus1 - 1;
		polyY8[6] = polyY8[5];
		polyY8[7] = polyY8[4];

		if ((row & 1) != 0) {
			offsetPolyX8();
		}

		graphics.fillPolygon(polyX8, polyY8, 8);
	}

	/**
	 * Mode 1 full draw: the same octagon as mode 0, but coloured by tile number rather than kind.
	 */
	static private void drawSimpleTile() {
		originX = col * cellSize;
		originY = row * rowHeight;

		tempValue = grid[col][row];

		if ((tempValue & 0x70) == 0x70) {
			colorIndex = 0x017f;
		} else {
			tempValue &= 0xf;

			// For example, tile 5 gives 10^5 = 15, and tile 15 gives 17.
			colorIndex = (tempValue << 1) ^ tempValue;
		}

		applyColor();

		polyX8[0] = originX;
		polyX8[1] = originX + halfSizeMinus1;
		polyX8[2] = polyX8[1] + 1;
		polyX8[3] = originX + halfSize + halfSizeMinus1;

		polyX8[4] = polyX8[3];
		polyX8[5] = polyX8[2];
		polyX8[6] = polyX8[1];
		polyX8[7] = polyX8[0];

		polyY8[0] = originY + quarterSizeMinus1;
		polyY8[1] = originY;
		polyY8[2] = originY;
		polyY8[3] = polyY8[0];

		polyY8[4] = originY + halfSize + quarterSizeMinus1;
		polyY8[5] = originY + cellSizeMinus1 - 1;
		polyY8[6] = polyY8[5];
		polyY8[7] = polyY8[4];

		if ((row & 1) != 0) {
			offsetPolyX8();
		}

		graphics.fillPolygon(polyX8, polyY8, 8);
	}

	/**
	 * Mode 1 incremental draw: unlike mode 0, it also skips cells whose two values give the same
	 * colour.
	 */
	static private void drawSimpleDiff() {
		tempValue = grid[col][row];
		tempColor = nextGrid[col][row];

		if (tempValue == tempColor) {
			return;
		}

		if ((tempValue & 0x70) == 0x70) {
			colorIndex = 0x017f;
		} else {
			tempValue &= 0xf;

			colorIndex = (tempValue << 1) ^ tempValue;
		}

		// nextGrid's value gets the same colour rule as grid's, so the two colours can be
		// compared.
		if ((tempColor & 0x70) == 0x70) {
			colorTemp = 0x017f;
		} else {
			tempColor &= 0xf;

			colorTemp = (tempColor << 1) ^ tempColor;
		}

		// For example, 0x15 and 0x25 both give colour 15, so a change of kind alone is not
		// repainted in this mode.
		if (colorIndex == colorTemp) {
			return;
		}

		originX = col * cellSize;
		originY = row * rowHeight;

		applyColor();

		polyX8[0] = originX;
		polyX8[1] = originX + halfSizeMinus1;
		polyX8[2] = polyX8[1] + 1;
		polyX8[3] = originX + halfSize + halfSizeMinus1;

		polyX8[4] = polyX8[3];
		polyX8[5] = polyX8[2];
		polyX8[6] = polyX8[1];
		polyX8[7] = polyX8[0];

		polyY8[0] = originY + quarterSizeMinus1;
		polyY8[1] = originY;
		polyY8[2] = originY;
		polyY8[3] = polyY8[0];

		polyY8[4] = originY + halfSize + quarterSizeMinus1;
		polyY8[5] = originY + cellSizeMinus1 - 1;
		polyY8[6] = polyY8[5];
		polyY8[7] = polyY8[4];

		if ((row & 1) != 0) {
			offsetPolyX8();
		}

		graphics.fillPolygon(polyX8, polyY8, 8);
	}

	/**
	 * Calls setColor only when the index changes. Cells drawn in a row with the same colour
	 * therefore share one call. render resets the cache at the start of each call.
	 */
	static private void applyColor() {
		if (colorIndex != lastColorIndex) {
			graphics.setColor(palette[colorIndex]);
			lastColorIndex = colorIndex;
		}
	}

	/**
	 * Returns 1 rather than a boolean, for topologyType 0, 2 or 4; the default of 4 is one of
	 * these. setCellSize reads it to pick drawWidth and halfHeight.
	 */
	final static public int isEvenTopology() {
		if ((topologyType == 2) || (topologyType == 0) || (topologyType == 4)) {
			return 1;
		}

		return 0;
	}

	// returns a random tile value to spawn
	static public int randomTile() {
		// This keeps drawing until the tile nibble is 0..11 and the kind is 0x00..0x50. Adding
		// 0x11 moves both up by one, giving tile 1..12 and kind 0x10..0x60. For example, 0x5b
		// becomes 0x6c. Neither 0 nor 0x7f is ever returned. A local keeps seedTiles' attempt
		// count in tempValue intact.
		int tileValue;
		// Each draw succeeds with probability 12/16 * 6/8 = 9/16, so about 1.8 draws are needed on
		// average.
		do {
			tileValue = rng.nextInt() & 0x7f;
		} while ((((tileValue & 0xf) >= 12) || ((tileValue & 0x70) >= 96)));

		return tileValue + 0x11;
	}
}
