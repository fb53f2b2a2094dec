/*
 * Start screen with three images that each slide in through a chain of three animations and then
 * open a section. The first two store TypeId "1" or "2" through the inherited preferences editor
 * and open MenuActivityGroup with the same value as the "type" extra. The third opens CareActivity
 * with a "beauty" extra and stores nothing. Releasing the back key asks for confirmation before
 * the screen closes.
 */
package com.bririvan.userService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mq.db.module.BusinessEntity;

public class LoginActivity extends BaseActivity{
	private ImageView manicureId,bodyId,beautyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		manicureId=(ImageView) findViewById(R.id.manicure_id);
		bodyId=(ImageView) findViewById(R.id.body_id);
		beautyId=(ImageView) findViewById(R.id.beauty_id);
		// The three images differ only in their first animation and share the second and third.
		loadAnim(manicureId, R.anim.login_translate_a,R.anim.login_translate_2,R.anim.login_translate_3);
		loadAnim(bodyId, R.anim.login_translate_b,R.anim.login_translate_2,R.anim.login_translate_3);
		loadAnim(beautyId, R.anim.login_translate_c,R.anim.login_translate_2,R.anim.login_translate_3);
		manicureId.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// commit writes the value before the intent is sent, so preferences already hold
				// the new TypeId when MenuActivityGroup starts.
				editor.putString("TypeId", "1");
				editor.commit();
				Intent intent=new Intent(LoginActivity.this,MenuActivityGroup.class);
				intent.putExtra("type","1");
				startActivity(intent);
			}
		});
		bodyId.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				editor.putString("TypeId", "2");
				editor.commit();
				Intent intent=new Intent(LoginActivity.this,MenuActivityGroup.class);
				intent.putExtra("type","2");
				startActivity(intent);
			}
		});
		beautyId.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unlike the other two images, this one leaves TypeId unchanged, so any earlier
				// value stays in preferences.
				Intent intent=new Intent(LoginActivity.this,CareActivity.class);
				intent.putExtra("beauty", "beauty");
				startActivity(intent);
			}
		});
	}
	// Plays three animations one after another; the last one keeps its end state.
	private void loadAnim(final ImageView imageView,int anim,final int anim2,final int anim3){
		Animation manicureAnimation=AnimationUtils.loadAnimation(this, anim);
		manicureAnimation.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// Each stage is attached from the previous stage's end callback, so a stage starts
			// only when the one before it has finished.
			public void onAnimationEnd(Animation animation) {
				Animation manicureAnimation2=AnimationUtils.loadAnimation(LoginActivity.this, anim2);
				manicureAnimation2.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation manicureAnimation3=AnimationUtils.loadAnimation(LoginActivity.this, anim3);
						manicureAnimation3.setFillAfter(true);
						imageView.setAnimation(manicureAnimation3);						
					}
				});
				imageView.setAnimation(manicureAnimation2);
			}		
		});
		// The listener is set before the first animation is attached, so its end callback is not
		// missed.
		imageView.setAnimation(manicureAnimation);	
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean aaa;
		// Acting on key release and checking ACTION_UP shows the dialog once per press; all other
		// keys go to the base class.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("退出示例");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoginActivity.this.finish();
				}
			});
			// With a null listener the negative button only closes the dialog and leaves the
			// screen open.
			builder.setNegativeButton("返回", null);
			builder.show();
			// Returning true marks the event handled, so the base back-key handling does not also
			// close the screen.
			aaa=true;
		}else{
			aaa=super.onKeyUp(keyCode, event);
		}
		return aaa;
	}
	@Override
	public void excute(BusinessEntity businessEntity) {
	}
}
