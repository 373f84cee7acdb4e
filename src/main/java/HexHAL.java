import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window and its frame loop. After main has set up the map, every HexTerrain call runs on
 * AWT's event thread: the loop only asks for repaint(), and update(Graphics) runs the frame.
 */
public class HexHAL extends Canvas {

	//-- above 16, HexTerrain.render repaints the whole map instead of only the changed cells
	static public int redrawLevel = 0;

	//-- args: [renderMode [growthRate [decayRate]]]
	static public void main(String[] args) throws InterruptedException {
		createMap(args);

		HexHAL view = new HexHAL();
		// odd rows are shifted right by halfSize
		view.setPreferredSize(new Dimension(HexTerrain.width * HexTerrain.cellSize + HexTerrain.halfSize,
				HexTerrain.height * HexTerrain.rowHeight + HexTerrain.quarterSize));
		Frame frame = new Frame("HexHAL");
		frame.add(view);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The frame loop in main never ends on its own, so this is the way out.
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);

		// about 20 frames a second
		while (true) {
			view.repaint();
			Thread.sleep(50);
		}
	}

	// a 128x128 map of random tiles, with the settings given in args or HexTerrain's defaults
	static public void createMap(String[] args) {
		// 512 / 128 gives 4-pixel cells. initialize turns seeding off, so the settings follow it.
		HexTerrain.initialize(128, 128);
		// A non-numeric argument makes parseInt throw, and main ends before any window opens.
		HexTerrain.renderMode = args.length > 0 ? Integer.parseInt(args[0]) : HexTerrain.renderMode;
		HexTerrain.growthRate = args.length > 1 ? Integer.parseInt(args[1]) : HexTerrain.growthRate;
		HexTerrain.decayRate = args.length > 2 ? Integer.parseInt(args[2]) : HexTerrain.decayRate;

		// a map without tiles stays empty
		for (int i = 0; i < HexTerrain.width; i++) {
			for (int j = 0; j < HexTerrain.height; j++) {
				HexTerrain.grid[i][j] = HexTerrain.randomTile();
			}
		}
	}

	// AWT asks for the whole window (first shown, uncovered, resized)
	public void paint(Graphics g) {
		// Forces the whole-map path, then back to 0 so the frames that follow draw only the
		// changed cells.
		redrawLevel = 17;
		HexTerrain.render(g);
		redrawLevel = 0;
	}

	// one frame, asked for by repaint(): step the map, keep the state on screen in nextGrid, draw
	public void update(Graphics g) {
		// Fills nextGrid from grid, so it has to come before the swap.
		HexTerrain.update();
		// Swapping the references moves no cells and allocates nothing.
		HexTerrain.scratchGrid = HexTerrain.grid;
		HexTerrain.grid = HexTerrain.nextGrid;
		HexTerrain.nextGrid = HexTerrain.scratchGrid;
		// Seeding and decay act only on frames where this count is a multiple of 4.
		HexTerrain.frameCounter++;
		HexTerrain.render(g);
	}
}
