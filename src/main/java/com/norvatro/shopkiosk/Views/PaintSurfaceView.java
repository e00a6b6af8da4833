/*
 * A drawing surface for freehand lines or circles dragged out from a touch point, chosen with
 * setMode. onTouch starts a shape on down, grows it on move and commits it on up or cancel. Each
 * committed shape keeps its own Paint, held in lists that run in parallel with the stored paths,
 * or with the circle centres and radii. onDraw paints the shape in progress with the current
 * paint, then the committed ones.
 */
package com.norvatro.shopkiosk.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

//Mode 0: Circle Paint
//Mode 1: Draw paint

public class PaintSurfaceView extends View
		implements View.OnTouchListener {
	// paint brush
	Paint paint = new Paint();

	/**
	 * In circle mode this is the centre of the circle in progress; in draw mode, the last point
	 * added to the path.
	 */
	float mX;
	float mY;
	float radius;

	Path path = new Path();
	private boolean isDrawedOn = false;
	
	private int mode;
	public static final int MODE_CIRCLE = 0;
	public static final int MODE_DRAW = 1;
	
	int color;
	float stroke;
	/**
	 * Set to 1 while drawing a line, because its path is added to pathList on touch down but its
	 * paint only on touch up; skipping the last path keeps the paths lined up with linepaintList.
	 */
	int offset;
	
	public static final int STROKE_THIN = 2;
	public static final int STROKE_MEDIUM = 8;
	public static final int STROKE_THICK = 16;
	
	class Point {
		 float x, y;
		 @Override
		 public String toString() {
			 return x + ", " + y;
		 }
	}
	
	// store points to draw
	List<Point> circlepoints = new ArrayList<Point>();
	List<Path> pathList = new ArrayList<Path>();
	List<Paint> circlepaintList = new ArrayList<Paint>();
	List<Paint> linepaintList = new ArrayList<Paint>();
	/**
	 * Filled on touch up, while circlepoints gains its entry on touch down, so onDraw loops by
	 * radii to skip the circle still in progress.
	 */
	ArrayList<Float> radii = new ArrayList<Float>();
	
	// constructor
	public PaintSurfaceView(Context context) {
		super(context);
		init(context);
	}
	
	public PaintSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * At this point color and stroke are still zero, so until setColor and setStroke are called
	 * the brush is transparent with hairline width.
	 */
	private void init(Context context) {
		// enable keypad
		setFocusable(true);
		setFocusableInTouchMode(true);

		// background
		this.setBackgroundColor(Color.WHITE);

		this.setOnTouchListener(this);

		// paint brush

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(color);
		paint.setAntiAlias(true);
	}
	
	/**
	 * Only affects the current brush; committed shapes keep the Paint they were drawn with.
	 */
	public void setStroke(float w){
		paint.setStrokeWidth(w);
		stroke = w;
	}
	
	public void setColor(int color){
		paint.setColor(color);
		this.color = color;
	}
	
	public boolean isEdited(){
		return isDrawedOn;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw the shape currently being made
		switch(mode){
		case MODE_CIRCLE:
			canvas.drawCircle(mX, mY, radius, paint);
			break;
		case MODE_DRAW:
			canvas.drawPath(path, paint);
			break;
		}
		
		//Draw the others:
		for (int x = 0; x < pathList.size()-offset; x++){
			canvas.drawPath(pathList.get(x), linepaintList.get(x));	
		}
		
		//Draw circles:
		for (int z = 0; z < radii.size(); z++){
			canvas.drawCircle(circlepoints.get(z).x, circlepoints.get(z).y, radii.get(z), circlepaintList.get(z));
		}
	}
	
	/**
	 * Resets all stored shapes but leaves mode, color, stroke and the isEdited flag as they are.
	 */
	public void Clear(){
		radius = 0;
		path.reset();
		linepaintList.clear();
		circlepaintList.clear();
		circlepoints.clear();
		radii.clear();
		pathList.clear();
		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View v, MotionEvent event) {
		isDrawedOn = true;
		Point point = new Point();
		point.x = event.getX();
		point.y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// touch down so start a new shape
			radius = 0;
			mX = point.x;
			mY = point.y;
			// Draw mode starts a fresh Path so earlier paths already in pathList are not changed.
			if(mode == MODE_DRAW){
				path = new Path(); 
				pathList.add(path);
				path.moveTo(point.x, point.y);
				offset = 1;
			} else {
				circlepoints.add(point);
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:	
			//Calculate distance between point and start point
			float dx = Math.abs(point.x - mX);
            float dy = Math.abs(point.y - mY);
            // Radius is the straight-line distance from the centre; a drag 3 across and 4 down
            // gives 5.
            if(mode == MODE_CIRCLE){
            	radius = (float) Math.sqrt(Math.pow(dx,2)+Math.pow(dy,2));
            } else {
            	// Moves under 4 pixels on both axes are ignored. Each kept move curves through the
            	// last point to the midpoint, which smooths the stroke.
            	if (dx >= 4 || dy >= 4) {
            		path.quadTo(mX, mY, (point.x + mX)/2, (point.y + mY)/2);
                    mX = point.x;
                    mY = point.y;
            	}
            }
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A cancelled gesture is committed the same way as a finished one.
			if(mode == MODE_DRAW){
				linepaintList.add(paint);
			} else {
				radii.add(radius);
				circlepaintList.add(paint);
			}
			invalidate();
			// Swaps in a new Paint with the same settings so later setColor and setStroke calls do
			// not change the shape just stored.
			newPaint();
			break;
		}
		return true;
	}

	private void newPaint(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(color);
		paint.setAntiAlias(true);
	}
}
