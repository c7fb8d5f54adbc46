/*
 * Custom view that draws a level map as a snake-shaped path. The levels sit between a start node
 * and a finish node in rows that alternate left-to-right and right-to-left, joined by half-circle
 * curves. Setting supplies the counts and level numbers. onMeasure turns density and width into
 * column, row and margin sizes and a total height. drawPath uses these to paint the nodes and
 * rebuild the list that touch handling hit-tests. A tap on an unlocked level starts it, and a tap
 * on a start or finish node that carries a level reloads the map.
 */
package com.raldarix.ahadic2.fragments.quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;

import java.util.ArrayList;

import app.quiz.QuizMapFragment;

import app.util.ResourceUtil;

public class QuizMapView extends View {

	private float density;
	private int columnWidth, rowHeight, nodeRadius;
	private int sideMargin, topMargin, columnsPerRow, leftMargin;

	private ArrayList<MapNode> nodes;
	
	private int levelCount = 0;
	private int unlockedLevel = 0;
	private int firstLevel, currentLevel;
	private int prevLevel, nextLevel;

    /**
     * Set from outside to request one scroll to the current level, and the next onDraw clears it
     * again.
     */
    public boolean mInit = false;
	
	private Context context;

	public QuizMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.nodes = new ArrayList<MapNode>();
		
		//치수 계산에 쓰는 화면 밀도
		loadDensity();
	}
	
	public QuizMapView(Context context) {
		super(context);
		
		this.context = context;
		this.nodes = new ArrayList<MapNode>();
		
		//치수 계산에 쓰는 화면 밀도
		loadDensity();
	}
	
	//화면 밀도 로드하기
	private void loadDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads density through the static main activity, which must exist when this view is
		// constructed.
		MainActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}
	
	private void drawPath(Canvas canvas) {
		//끊김 없는 선 띄우기
		Paint pathPaint = new Paint();
		pathPaint.setColor(ResourceUtil.getColor(context, R.color.colorMoreLightGray));
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(dp(15));

		// levelCount+2 counts the start and finish nodes. With 11 nodes and 4 columns, rootRows is
		// 2 full rows and maxRows is 3, so a partial third row follows.
		int rootRows = (int) Math.floor((float) (levelCount+2) / columnsPerRow);
		int maxRows = (int) Math.ceil((float) (levelCount+2) / columnsPerRow);

		int lx = leftMargin + columnWidth / 2;
		int ly = topMargin + rowHeight / 2;

		RectF rectf = new RectF();

		for(int i=0; i<rootRows; i++) {
			int lx2 = lx+(columnWidth*(columnsPerRow-1));
			canvas.drawLine(lx, ly, lx2, ly, pathPaint);
			// A curve joins this row to the next whenever another row follows, full or partial.
			// Odd rows end on the right, so their curve bulges right from 270 degrees, and even
			// rows end on the left and curve left from 90 degrees.
			if(i+1<rootRows || (i+1==rootRows && rootRows<maxRows)){
				//곡선 생성
				float startAngle = 0;
				if((i+1) % 2 != 0) {
					rectf.set(lx2-rowHeight/2, ly, lx2+rowHeight/2, ly+rowHeight);
					startAngle = 270;
				} else {
					rectf.set(lx-rowHeight/2, ly, lx+rowHeight/2, ly+rowHeight);
					startAngle = 90;
				}
				canvas.drawArc(rectf, startAngle, 180, false, pathPaint);
			}
			ly+=rowHeight;
			if(i+1==rootRows && rootRows<maxRows) {
				// A remainder of zero never reaches here, because it makes rootRows equal maxRows,
				// and a single last node needs no line. The partial row starts under the end of
				// the row above, so after an even row it runs right from lx.
				int lastRowNodes = (levelCount+2) % columnsPerRow;
				if(lastRowNodes>1) {
					int lastLx1 = lx2;
					int lastLx2 = 0;
					if((i+1) % 2 != 0) {
						lastLx2 = lx2-(lastRowNodes-1)*columnWidth;
					} else {
						lastLx2 = lx+(lastRowNodes-1)*columnWidth;
						lastLx1 = lx;
					}
					canvas.drawLine(lastLx1, ly, lastLx2, ly, pathPaint);
				}
			}
		}

		// Starts one column left of the first node, so the loop's first step lands on column 0.
		int cx = leftMargin + columnWidth / 2 - columnWidth;
		int cy = topMargin + rowHeight / 2;
		int r = nodeRadius;
		
		int lastRow = 1;
		
		// scode is the level shown at each position. With firstLevel 11 and levelCount 10, pos 0
		// is the start node, positions 1 to 10 show levels 11 to 20, and pos 11 is the finish
		// node.
		for(int scode=firstLevel-1, pos=0; pos<levelCount+2; scode++, pos++) {
			
			int currentRow  = (int) Math.floor((float) pos / columnsPerRow) + 1;
			
			//다음 노드 좌표로 이동
			if(currentRow > lastRow ) {
				// On a new row only y moves, so the row's first node sits directly below the last
				// node of the row above, matching the curve.
				cy += rowHeight;
			} else if(currentRow % 2 != 0) {
				cx += columnWidth;
			} else {
				cx -= columnWidth;
			}
			
			//노드 반지름
			r = nodeRadius;
			// Start and finish nodes are drawn dp(20) smaller, but their MapNode still hit-tests
			// with the full nodeRadius.
			if(pos==0 || (pos+1)==(levelCount+2)) {
				r -= dp(20);
			}
							
			//원판 생성
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			// A node is coloured unlocked when its level is at most unlockedLevel, and for the
			// start node that level is firstLevel-1.
			paint.setColor( scode <= unlockedLevel ? ResourceUtil.getColor(context, R.color.colorSkyBlue) : ResourceUtil.getColor(context, R.color.colorWhite));
			canvas.drawCircle(cx, cy, r, paint);

			//테두리 생성
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor( scode <= unlockedLevel ? ResourceUtil.getColor(context, R.color.colorSkyBlue) : ResourceUtil.getColor(context, R.color.colorCleanGray));
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(8));
			canvas.drawCircle(cx, cy, r, paint);
			
			//원안 생성
			paint.setStrokeWidth(dp(5));
			paint.setColor( scode <= unlockedLevel ? ResourceUtil.getColor(context, R.color.colorWhite) : ResourceUtil.getColor(context, R.color.colorWarmGray));
			canvas.drawCircle(cx, cy, r-dp(10), paint);
			
			//글씨 생성
			paint = new Paint();
			paint.setColor( scode <= unlockedLevel ? ResourceUtil.getColor(context, R.color.colorWhite) : ResourceUtil.getColor(context, R.color.colorCleanGray));
			paint.setTextSize(dp(40));
			paint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
			paint.setTextAlign(Paint.Align.CENTER);
			
			String levelText;
			if(pos == 0) {
				//start버튼 생성
				levelText = prevLevel > 0 ? "Prev" : "start";
				canvas.drawText(levelText, cx, cy+dp(10), paint);
				// Start and finish nodes keep prevLevel or nextLevel as their level, which the
				// touch handler uses to reload the map.
				nodes.add(new MapNode(prevLevel, cx, cy, "NoneLevel"));
			} else if((pos+1)==(levelCount+2)) {
				//finish버튼 생성
				levelText = nextLevel > 0 ? "Next" : "Finish";
				canvas.drawText(levelText, cx, cy+dp(10), paint);
				nodes.add(new MapNode(nextLevel, cx, cy, "NoneLevel"));
			} else {
				//스테이지 생성
				levelText = "Level";
				canvas.drawText(levelText, cx, cy+dp(40), paint);
				paint.setTextSize(dp(45));
				levelText = String.format("%d", scode);
				canvas.drawText(levelText, cx, cy-dp(10), paint);
				//노드 객체 저장
				nodes.add(new MapNode(scode, cx, cy, "Level"));
			}
			
			lastRow = currentRow;
		}
		
	}
	
	private int dp(int size) {
		
		if(density > 3.5f) {
			density = 3.5f;
		}
		// dp(n) equals n at density 3, and the field itself is clamped to 3.5. At density 4 this
		// makes dp(200) give 233, and at density 2 dp(15) gives 10.
		return (int) ((size*density)/3);
	}
	
	private MapNode findNodeAt(final float x, final float y) {
		for(MapNode node : nodes) {
			if(isInsideCircle(node.x, node.y, node.radius, x, y)) return node;
		}
		return null;
	}
		
	private boolean isInsideCircle(float centerX, float centerY, float radius, float x, float y) {
		float dx = centerX-x; 
	    float dy = centerY-y; 
	    return dx*dx + dy*dy < radius * radius;
	}
	
	/**
	 * Must be called before layout, since onMeasure derives the height from levelCount and
	 * drawPath reads every stored value.
	 */
	public void Setting(int stageCount, int page, int unlock, int playLevel, int first, int last, int prevLevel, int nextLevel) {
		levelCount = stageCount;
		unlockedLevel = unlock;
		currentLevel = playLevel;
		firstLevel = first;
		this.prevLevel = prevLevel;
		this.nextLevel = nextLevel;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// drawPath appends every node it draws, so without this clear the list would grow with
		// each redraw.
		nodes.clear();
		drawPath(canvas);

		if(mInit==true){
		    mInit=false;
            int y=0;
            for(MapNode node: nodes) {
                // y stays 0 when no node has currentLevel.
                if(node.level==currentLevel) {
                    y=node.y;
                    break;
                }
            }
            QuizMapFragment.fragment.startScroll(y);
        }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int finalHeight;
		
		// From here on the spec variables hold plain pixel sizes, and the width is capped at 1440.
		widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
		heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
		
		widthMeasureSpec = widthMeasureSpec > 1440 ? 1440 : widthMeasureSpec;
		int width = widthMeasureSpec;
		int height = heightMeasureSpec;
		
		columnWidth = dp(200);
		rowHeight = dp(300);
		nodeRadius = dp(80);
		sideMargin = dp(120);
		topMargin = dp(60);

		// At density 3 and width 1080, side margins of 120 leave floor(840/200) = 4 columns, and
		// leftMargin is (1080-800)/2 = 140. Twelve nodes then need 3 rows, so the height is 120 +
		// 900 = 1020 unless the parent offers more.
		int cols = (int) Math.floor((width-sideMargin*2)/ columnWidth);
		columnsPerRow = cols;
		leftMargin = (width-columnWidth*cols)/2;
		int levelRow = (int) Math.ceil((float) (levelCount+2)/columnsPerRow);
		finalHeight = topMargin*2 + levelRow * rowHeight;
		
		if(finalHeight < height)
			finalHeight = height;

		int measuredWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int measuredHeight = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY);

		setMeasuredDimension(measuredWidth, measuredHeight);

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		nodes.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, ACTION_DOWN included, is what lets this view receive the
		// later ACTION_UP.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Returns the first node in draw order whose circle contains the point. The lock
				// check below also blocks a start or finish node whose stored level exceeds
				// unlockedLevel.
				MapNode nodeAtPosition = findNodeAt(event.getX(), event.getY());
				if (nodeAtPosition != null) {
					//지정한 레벨 보다 높으면 리턴
					if(nodeAtPosition.level > unlockedLevel)
						return true;
					//이니셜 스테이지가 아닐때 퀴즈 플레이
					if(nodeAtPosition.kind == "Level") {
						// kind is compared with ==, which matches only because every MapNode gets
						// one of the two literals used in drawPath.
						QuizMapFragment.fragment.mPlayLevel = nodeAtPosition.level;
						QuizMapFragment.fragment.start(nodeAtPosition.level);
					}
					//이니셜 스테이지 일때 레벨맵 재로딩
					else if(nodeAtPosition.kind == "NoneLevel") {
						// A level of 0 means there is no previous or next level, so the tap does
						// nothing.
						if(nodeAtPosition.level > 0) {
							QuizMapFragment.fragment.mPlayLevel = nodeAtPosition.level;
							nodes.clear();
							QuizMapFragment.fragment.loadMap();
						}
					}
				}
				break;
		}
		return true;
	}
	
	private class MapNode {
		int x, y, radius, level;
		String kind;
		
		MapNode(int level, int centerX, int centerY, String kind) {
			this.level = level;
			this.x = centerX;
			this.y = centerY;
			this.kind = kind;
			this.radius = QuizMapView.this.nodeRadius;
		}
	}

}
