package com.bririvan.userService.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bririvan.userService.BaseActivity;
import com.bririvan.userService.CenterMemberActivity;
import com.bririvan.userService.R;
import com.bririvan.userService.bean.ScreenSizeBean;

/**
 * Draws a horizontal strip of eight member levels over a center line, showing up to five bitmaps
 * with level currentMember in the middle slot, colored up to userMember and grey above it. On
 * release, a drag hands off to a background thread that slides the strip back and steps
 * currentMember one level, while a tap on a side slot jumps straight to its level. Bitmaps and
 * slot positions are static and shared by every instance, and each settled draw broadcasts the
 * chosen level through the hosting CenterMemberActivity.
 */
@SuppressLint("ClickableViewAccessibility")
public class MemberView extends View {
	/**
	 * X of the finger at ACTION_DOWN; the draw offset is source minus the finger x while dragging,
	 * or source minus target while animating.
	 */
	private volatile float source = 0;
	/**
	 * Release x, which the animation thread moves 50 px per tick toward source; equal to source
	 * when the gesture was a tap.
	 */
	private volatile float target = 0;
	private Paint paint = new Paint();
	private int width = ScreenSizeBean.getInstance().getScreenW();
	/**
	 * Intrinsic height of the center bitmap plus 100, leaving 50 px above and below it; used by
	 * onMeasure and to place the center line.
	 */
	private int height ;
	/**
	 * Left x of the five slots, with index 2 centered: for a screen width of 1080 and a center
	 * bitmap 200 wide they are -60, 190, 440, 740 and 990. Computed once, by the first instance.
	 */
	private static float[] positionLeft ;
	/**
	 * Level in the center slot, 0..7; written by the touch handler and the animation thread, read
	 * by onDraw.
	 */
	public static volatile int currentMember = 0; 
	/**
	 * Highest level drawn in color; because each new instance resets it to 0, it must be set after
	 * construction to take effect.
	 */
	public static int userMember = 0; 
	private static int[] memberY = new int[]{
		R.drawable.m0_y,R.drawable.m1_y,R.drawable.m2_y,R.drawable.m3_y,
		R.drawable.m4_y,R.drawable.m5_y,R.drawable.m6_y,R.drawable.m7_y
	};
	private static int[] memberYC = new int[]{
		R.drawable.m0_y_c,R.drawable.m1_y_c,R.drawable.m2_y_c,R.drawable.m3_y_c,
		R.drawable.m4_y_c,R.drawable.m5_y_c,R.drawable.m6_y_c,R.drawable.m7_y_c
	};
	/**
	 * Entry 0 repeats the colored image, and memberNC does the same.
	 */
	private static int[] memberN = new int[]{
		R.drawable.m0_y,R.drawable.m1_n,R.drawable.m2_n,R.drawable.m3_n,
		R.drawable.m4_n,R.drawable.m5_n,R.drawable.m6_n,R.drawable.m7_n
	};
	private static int[] memberNC = new int[]{
		R.drawable.m0_y_c,R.drawable.m1_n_c,R.drawable.m2_n_c,R.drawable.m3_n_c,
		R.drawable.m4_n_c,R.drawable.m5_n_c,R.drawable.m6_n_c,R.drawable.m7_n_c
	};
	
	private Context context;
	public static boolean isRun = true;
	/**
	 * Decoded per level and shared by all instances; the constructor refills an array only while
	 * its first entry is null.
	 */
	private static Bitmap memberYBitmap[] = new Bitmap[8];
	private static Bitmap memberYCBitmap[] = new Bitmap[8];
	private static Bitmap memberNBitmap[] = new Bitmap[8];
	private static Bitmap memberNCBitmap[] = new Bitmap[8];
	private Bitmap lineBitmap;
	private Canvas canvas;
	private boolean isMove ;
	private MotionEvent event;
	/**
	 * Set on ACTION_UP and cleared by the animation thread once target reaches source; while it is
	 * set, touches are refused and onDraw draws the animation offset.
	 */
	private volatile boolean isCanMove;
	private DrawAnimMoveToNextMember drawAnimMoveToNextMember;
	public MemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// These are statics, so every new view starts centered on level 0 with only level 0
		// colored.
		currentMember = 0;
		userMember = 0;
		this.context = context;
		if(memberYBitmap[0] == null)
			init(memberY,memberYBitmap);
		if(memberYCBitmap[0] == null)
			init(memberYC,memberYCBitmap);
		if(memberNBitmap[0] == null)
			init(memberN,memberNBitmap);
		if(memberNCBitmap[0] == null)
			init(memberNC,memberNCBitmap);
		if(positionLeft == null)
			positionLeft = new float[]{
				width/2 - memberYCBitmap[currentMember].getWidth() * 3f,
				width/2 - memberYCBitmap[currentMember].getWidth() * 1.75f,
				width/2 - memberYCBitmap[currentMember].getWidth() / 2,
				width/2 + memberYCBitmap[currentMember].getWidth() * 1f,
				width/2 + memberYCBitmap[currentMember].getWidth() * 2.25f
			};
		if(source == 0)
			source = positionLeft[2];
		if(lineBitmap  == null)
			lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_line);

		// isRun is static, so clearing it ends the loop of every instance's thread; each
		// construction starts one more thread.
		isRun = true;
		drawAnimMoveToNextMember = new DrawAnimMoveToNextMember();
		new Thread(drawAnimMoveToNextMember).start();
		if(height == 0){
			Drawable drawable = getResources().getDrawable(R.drawable.m0_y_c);
			height = drawable.getIntrinsicHeight() + 100;
		}
	}
	private void init(int[] id,Bitmap[] bitmap){
		for(int i = 0; i < id.length; i++){
			bitmap[i] = BitmapFactory.decodeResource(getResources(), id[i]);
		}
	}
	/**
	 * Returns false while an animation runs. A movement of at most 20 px between down and up
	 * counts as a tap: target equals source, so the animation ends on its first tick, and the
	 * tapped slot picks the level directly. A longer movement leaves target at the release x for
	 * the animation thread.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isCanMove){
			return false;
		}else{
			this.event = event;
			if(this.event.getAction() == MotionEvent.ACTION_DOWN){
				isMove = false;
				source = this.event.getX();
			}else if(this.event.getAction() == MotionEvent.ACTION_MOVE){
				isMove = true;
			}else if(this.event.getAction() == MotionEvent.ACTION_UP){
				target = Math.abs(source - this.event.getX()) <= 20 ? source : this.event.getX();
				isMove = false;
				isCanMove = true;
				if(Math.abs(source - this.event.getX()) <= 20){
					for(int i = 0; i < positionLeft.length; i++){
						// Slot i shows level currentMember + i - 2, and each branch applies that
						// offset, with guards at levels 0, 1, 6 and 7 skipping slots that hold no
						// level; with currentMember 3, a tap in slot 4 selects level 5.
						if(this.event.getX() > positionLeft[i] && this.event.getX() < positionLeft[i]+memberYCBitmap[0].getWidth()){
							if(currentMember == 0 && i > 1){
								currentMember = i - 2;
							}else if(currentMember == 1 && i > 0){
								currentMember = i - 1;
							}else if(currentMember == 2){
								currentMember = i;
							}else if(currentMember == 3){
								currentMember = i + 1;
							}else if(currentMember == 4){
								currentMember = i + 2;
							}else if(currentMember == 5){
								currentMember = i + 3;
							}else if(currentMember == 6 && i < 4){
								currentMember = i + 4;
							}else if(currentMember == 7 && i < 3){
								currentMember = i + 5;
							}
						}
					}
				}
			}
			invalidate();
			return true;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// Placed at intrinsic height / 2 + 50, the vertical middle of the center bitmap drawn at y
		// 50; side bitmaps are drawn at y 75.
		canvas.drawBitmap(lineBitmap, 0, (height - 100) / 2 + 50, paint);
		// While isCanMove is set, the strip is drawn here at the animation offset.
		if(isMove){
			// A drag that stays within 20 px of the down point draws the settled strip unless an
			// animation is running.
			if(event != null && Math.abs(source - event.getX()) > 20){
				drawMemberWithMove(source - event.getX());
			}else if(!isCanMove){
				drawMember();
			}
		}else{
			if(!isCanMove){
				drawMember();
			}else{
				drawMemberWithMove(source - target);
			}
		}
	}
	/**
	 * 
	 * @Title: drawMemberWithMove 
	 * @Description: 滑动时按偏移量绘制会员条
	 * @param @param distance(source-event.getX())
	 * @return void
	 */
	private void drawMemberWithMove(float distance) {
		
		// Same slot layout as drawMember, shifted left by distance, which is positive when the
		// finger moved left; levels 0, 1, 6 and 7 leave out slots that would fall outside 0..7.
		if(currentMember == 0){
			//绘制中间会员
			drawMemberBitmapWithMove(currentMember,2,distance,50);
			//绘制右边一个会员
			drawMemberBitmapWithMove(currentMember+1,3,distance,75);
			//绘制右边第二个会员
			drawMemberBitmapWithMove(currentMember+2,4,distance,75);
		}else if(currentMember == 1){
			//绘制左边一个会员
			drawMemberBitmapWithMove(currentMember-1,1,distance,75);
			//绘制中间会员
			drawMemberBitmapWithMove(currentMember,2,distance,50);
			//绘制右边一个会员
			drawMemberBitmapWithMove(currentMember+1,3,distance,75);
			//绘制右边第二个会员
			drawMemberBitmapWithMove(currentMember+2,4,distance,75);
		}else if(currentMember == 6){
			//绘制左边第二个会员
			drawMemberBitmapWithMove(currentMember-2,0,distance,75);
			//绘制左边一个会员
			drawMemberBitmapWithMove(currentMember-1,1,distance,75);
			//绘制中间会员
			drawMemberBitmapWithMove(currentMember,2,distance,50);
			//绘制右边一个会员
			drawMemberBitmapWithMove(currentMember+1,3,distance,75);
		}else if(currentMember == 7){
			//绘制左边第二个会员
			drawMemberBitmapWithMove(currentMember-2,0,distance,75);
			//绘制左边一个会员
			drawMemberBitmapWithMove(currentMember-1,1,distance,75);
			//绘制中间会员
			drawMemberBitmapWithMove(currentMember,2,distance,50);
		}else{
			//绘制左边第二个会员
			drawMemberBitmapWithMove(currentMember-2,0,distance,75);
			//绘制左边一个会员
			drawMemberBitmapWithMove(currentMember-1,1,distance,75);
			//绘制中间会员
			drawMemberBitmapWithMove(currentMember,2,distance,50);
			//绘制右边一个会员
			drawMemberBitmapWithMove(currentMember+1,3,distance,75);
			//绘制右边第二个会员
			drawMemberBitmapWithMove(currentMember+2,4,distance,75);
		}
		
	}
	/**
	 * 
	 * @Title: drawMemberBitmapWithMove 
	 * @Description: Move时发动画，判断用户会员等级，绘制彩色或灰色会员
	 * @param @param currentMemberPosition
	 * @param @param currentPositionLeft
	 * @return void
	 */
	private void drawMemberBitmapWithMove(int currentMemberPosition, int currentPositionLeft,float distance,float y) {
		//判断该级会员是否有使用权限
		if(currentMemberPosition <= userMember){
			// Slot 2 uses the C variant of the chosen set.
			if(currentPositionLeft == 2){
				canvas.drawBitmap(memberYCBitmap[currentMemberPosition], positionLeft[currentPositionLeft]-distance, y, paint);
			}else{
				canvas.drawBitmap(memberYBitmap[currentMemberPosition], positionLeft[currentPositionLeft]-distance, y, paint);
			}
		}else{
			if(currentPositionLeft == 2){
				canvas.drawBitmap(memberNCBitmap[currentMemberPosition], positionLeft[currentPositionLeft]-distance, y, paint);
			}else{
				canvas.drawBitmap(memberNBitmap[currentMemberPosition], positionLeft[currentPositionLeft]-distance, y, paint);
			}
		}
	}
	
	/**
	 * 
	 * @Title: drawMember 
	 * @Description: 绘制会员，currentMember  控制显示中间会员
	 * @return void
	 */
	private void drawMember() {
		if(currentMember == 0){
			//绘制中间会员
			drawMemberBitmapWithUserMember(currentMember,2,50);
			//绘制右边一个会员
			drawMemberBitmapWithUserMember(currentMember+1,3,75);
			//绘制右边第二个会员
			drawMemberBitmapWithUserMember(currentMember+2,4,75);
		}else if(currentMember == 1){
			//绘制左边一个会员
			drawMemberBitmapWithUserMember(currentMember-1,1,75);
			//绘制中间会员
			drawMemberBitmapWithUserMember(currentMember,2,50);
			//绘制右边一个会员
			drawMemberBitmapWithUserMember(currentMember+1,3,75);
			//绘制右边第二个会员
			drawMemberBitmapWithUserMember(currentMember+2,4,75);
		}else if(currentMember == 6){
			//绘制左边第二个会员
			drawMemberBitmapWithUserMember(currentMember-2,0,75);
			//绘制左边一个会员
			drawMemberBitmapWithUserMember(currentMember-1,1,75);
			//绘制中间会员
			drawMemberBitmapWithUserMember(currentMember,2,50);
			//绘制右边一个会员
			drawMemberBitmapWithUserMember(currentMember+1,3,75);
		}else if(currentMember == 7){
			//绘制左边第二个会员
			drawMemberBitmapWithUserMember(currentMember-2,0,75);
			//绘制左边一个会员
			drawMemberBitmapWithUserMember(currentMember-1,1,75);
			//绘制中间会员
			drawMemberBitmapWithUserMember(currentMember,2,50);
		}else{
			//绘制左边第二个会员
			drawMemberBitmapWithUserMember(currentMember-2,0,75);
			//绘制左边一个会员
			drawMemberBitmapWithUserMember(currentMember-1,1,75);
			//绘制中间会员
			drawMemberBitmapWithUserMember(currentMember,2,50);
			//绘制右边一个会员
			drawMemberBitmapWithUserMember(currentMember+1,3,75);
			//绘制右边第二个会员
			drawMemberBitmapWithUserMember(currentMember+2,4,75);
		}
		// Runs on every settled draw, short drags included, so the receiver gets the level many
		// times. The context must be a CenterMemberActivity or the cast throws ClassCastException.
		Intent intent = new Intent(BaseActivity.MEMBER_FLUSH);
		intent.putExtra("position", currentMember);
		((CenterMemberActivity)context).sendBroadcast(intent);
	}
	/**
	 * 
	 * @Title: drawMemberBitmapWithUserMember 
	 * @Description: !Move时不发动画，判断用户会员等级，绘制彩色或灰色会员
	 * @param @param currentMemberPosition
	 * @param @param currentPositionLeft
	 * @return void
	 */
	private void drawMemberBitmapWithUserMember(int currentMemberPosition, int currentPositionLeft,int y) {
		//判断该级会员是否有使用权限
		if(currentMemberPosition <= userMember){
			if(currentPositionLeft == 2){
				canvas.drawBitmap(memberYCBitmap[currentMemberPosition], positionLeft[currentPositionLeft], y, paint);
			}else{
				canvas.drawBitmap(memberYBitmap[currentMemberPosition], positionLeft[currentPositionLeft], y, paint);
			}
		}else{
			if(currentPositionLeft == 2){
				canvas.drawBitmap(memberNCBitmap[currentMemberPosition], positionLeft[currentPositionLeft], y, paint);
			}else{
				canvas.drawBitmap(memberNBitmap[currentMemberPosition], positionLeft[currentPositionLeft], y, paint);
			}
		}
	}
	
	/**
	 * Every ~10 ms moves target 50 px toward source and has onDraw redraw at the remaining offset.
	 * Once it passes, target snaps to source and currentMember moves one level toward the swipe,
	 * clamped to 0..7; the next tick clears isCanMove, so onDraw draws the settled strip. A 230 px
	 * left swipe draws offsets 230, 180, 130, 80, 30, then advances one level.
	 */
	class DrawAnimMoveToNextMember implements Runnable{

		@Override
		public void run() {
			while(isRun){
				if(isCanMove){
					// Checked before stepping, so the tick that snaps target to source still posts
					// one redraw at zero offset with the new level, and the following tick ends
					// the animation.
					if(target == source){
						isCanMove = false;
					}
					if(target < source){
						target+=50;
						if(target > source){
							target = source;
							if(currentMember < memberYCBitmap.length-1)
								currentMember++;
						}
					}else if(target > source){
						target-=50;
						if(target < source){
							target = source;
							if(currentMember > 0)
								currentMember--;
						}
					}
					// Called from this background thread, hence postInvalidate instead of
					// invalidate.
					postInvalidate();
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: the view always takes the full screen width and the computed
		// height.
		setMeasuredDimension(width, height);
	};
}
