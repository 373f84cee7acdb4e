/*
 * Checks one whole frame of HexHAL against HexTerrain's own steps. createMap takes its settings
 * from args; one update run by hand gives the expected next state. HexHAL.update must then swap
 * that state into grid, leave the old grid in nextGrid and raise frameCounter. It must also redraw
 * only the changed cells, yet leave the screen the same as a whole repaint of the new state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class HexHALTest {

	/**
	 * Clones each column, so later writes to HexTerrain's grids cannot reach the snapshot; a plain
	 * clone of the outer array would share the columns.
	 */
	static int[][] copy(int[][] cells) {
		int[][] result = new int[cells.length][];
		for (int i = 0; i < cells.length; i++) {
			result[i] = cells[i].clone();
		}
		return result;
	}

	static int[] pixels(BufferedImage image) {
		// Reads every pixel as an ARGB int with a row stride equal to the width, so two images of
		// one size compare with Arrays.equals.
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void frameStepsSwapsCountsAndDrawsTheNewState() {
		HexHAL.createMap(new String[] { "1", "-1", "9" });
		assertEquals(1, HexTerrain.renderMode);
		assertEquals(9, HexTerrain.decayRate);
		// not a multiple of 4, so the frame has no random seeding or decay
		HexTerrain.frameCounter = 1;
		int[][] before = copy(HexTerrain.grid);
		// This only fills nextGrid and leaves grid as it was, so view.update later repeats the
		// same step on the same input.
		HexTerrain.update();
		int[][] expected = copy(HexTerrain.nextGrid);

		HexHAL view = new HexHAL();
		// The size main asks for on a 128x128 map: 512 by 384 pixels, plus the odd-row shift and a
		// bottom margin.
		BufferedImage screen = new BufferedImage(514, 385, BufferedImage.TYPE_INT_ARGB);
		// paint must put redrawLevel back to 0, or the update below would repaint everything and
		// the partial-redraw check would prove nothing.
		view.paint(screen.getGraphics());
		assertEquals(0, HexHAL.redrawLevel);
		int[] shown = pixels(screen);
		view.update(screen.getGraphics());

		assertArrayEquals(expected, HexTerrain.grid);
		assertArrayEquals(before, HexTerrain.nextGrid);
		assertEquals(2, HexTerrain.frameCounter);
		// the changed cells alone bring the screen to what a whole repaint of the new state shows
		BufferedImage whole = new BufferedImage(514, 385, BufferedImage.TYPE_INT_ARGB);
		view.paint(whole.getGraphics());
		// The screen must have changed, so the equality below is not met by an untouched screen.
		assertFalse(Arrays.equals(shown, pixels(screen)));
		assertArrayEquals(pixels(whole), pixels(screen));
	}
}
