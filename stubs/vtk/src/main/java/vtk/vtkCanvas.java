// Stand-in for VTK's vtkCanvas, the AWT component that shows a VTK render window. Part of the plain
// VTK stand-in (VTK is a renderer no registry serves): it holds the window, renderer, camera, light
// and interactor, moves the camera on mouse drags, and paints only the renderer's background.
package vtk;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.locks.ReentrantLock;

public class vtkCanvas extends Canvas implements MouseListener, MouseMotionListener, KeyListener {
	private static final long serialVersionUID = 1L;

	private static final int ROTATE = 0, TRANSLATE = 1, ZOOM = 2;

	protected vtkRenderWindow rw = new vtkRenderWindow();
	protected vtkRenderer ren = new vtkRenderer();
	protected vtkCamera cam = ren.GetActiveCamera();
	protected vtkLight lgt = new vtkLight();
	protected vtkGenericRenderWindowInteractor iren = new vtkGenericRenderWindowInteractor();
	/** The last mouse position seen, in AWT coordinates. */
	protected int lastX, lastY;
	/** 1 while the light moves with the camera. */
	protected int LightFollowCamera = 1;

	private final ReentrantLock lock = new ReentrantLock();
	private int mode = ROTATE;

	public vtkCanvas() {
		rw.AddRenderer(ren);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	public vtkRenderer GetRenderer() {
		return ren;
	}

	public vtkRenderWindow GetRenderWindow() {
		return rw;
	}

	public void Lock() {
		lock.lock();
	}

	public void UnLock() {
		lock.unlock();
	}

	public void setInteractorStyle(vtkInteractorStyle style) {
		iren.SetInteractorStyle(style);
	}

	public void InteractionModeRotate() {
		mode = ROTATE;
	}

	public void InteractionModeTranslate() {
		mode = TRANSLATE;
	}

	public void InteractionModeZoom() {
		mode = ZOOM;
	}

	public void resetCameraClippingRange() {
		Lock();
		ren.ResetCameraClippingRange();
		UnLock();
	}

	/** Keeps the render window and the interactor the size of the component. */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (rw != null && width > 0 && height > 0) {
			rw.SetSize(width, height);
			iren.SetSize(width, height);
		}
	}

	public void paint(Graphics g) {
		double[] bg = ren.background();
		g.setColor(new Color((float) bg[0], (float) bg[1], (float) bg[2]));
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	public void mousePressed(MouseEvent e) {
		requestFocus();
		lastX = e.getX();
		lastY = e.getY();
	}

	/** Rotates (elevation), translates or zooms the camera by the drag since the last position. */
	public void mouseDragged(MouseEvent e) {
		int dx = e.getX() - lastX, dy = e.getY() - lastY;
		Lock();
		if (mode == ROTATE) {
			cam.Elevation(dy);
			cam.OrthogonalizeViewUp();
		} else if (mode == ZOOM) {
			cam.Dolly(Math.pow(1.01, -dy));
		} else {
			double[] fp = cam.GetFocalPoint();
			ren.SetWorldPoint(fp[0], fp[1], fp[2], 1);
			ren.WorldToDisplay();
			double[] d = ren.GetDisplayPoint();
			ren.SetDisplayPoint(new double[] { d[0] - dx, d[1] + dy, d[2] });
			ren.DisplayToWorld();
			double[] to = ren.GetWorldPoint();
			double[] p = cam.GetPosition();
			cam.SetFocalPoint(to[0], to[1], to[2]);
			cam.SetPosition(p[0] + to[0] - fp[0], p[1] + to[1] - fp[1], p[2] + to[2] - fp[2]);
		}
		ren.ResetCameraClippingRange();
		if (LightFollowCamera == 1) {
			lgt.SetPosition(cam.GetPosition());
			lgt.SetFocalPoint(cam.GetFocalPoint());
		}
		UnLock();
		lastX = e.getX();
		lastY = e.getY();
		repaint();
	}

	public void mouseMoved(MouseEvent e) {
		lastX = e.getX();
		lastY = e.getY();
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
