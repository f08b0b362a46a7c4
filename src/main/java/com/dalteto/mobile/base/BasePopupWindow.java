/*
 * Sets up a PopupWindow with a transparent background, a content view, a size and an optional
 * animation. It then shows the window at a gravity position or below an anchor view. setDelayClose
 * can dismiss it after a delay, running the dismissal through handler, which is either the one
 * passed to init or one it creates itself.
 */
package com.dalteto.mobile.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PopupWindow基类
 */
public abstract class BasePopupWindow extends PopupWindow
{
	public View contentView;
	private Handler handler;
	private long delay;
	private Context context;
	
	public BasePopupWindow(Context context) {
		super(context);
		this.context = context;
		// A colour value of 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));//设置透明背景色
	}

	public void init(int animationStyle, int layoutId,int width, int height, Handler handler)
	{
		// Like the 4-argument layoutId overload, this one stores the inflated view in
		// contentView.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		init(animationStyle, contentView, width, height, handler);
	}

	public void init(int animationStyle, int layoutId,int width, int height){
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		init(animationStyle, contentView , width, height, handler);
	}
	
	public void init(int animationStyle, View view,int width, int height, Handler handler)
	{
		this.handler = handler;
		// An animationStyle of 0 keeps the window's default animation.
		if (animationStyle != 0)
		{
			// 设置动画
			setAnimationStyle(animationStyle);
		}
		setContentView(view);
		setWidth(width);
		setHeight(height);
	}

	public void init(int animationStyle, View view,int width, int height)
	{
		if (animationStyle != 0)
		{
			// 设置动画
			setAnimationStyle(animationStyle);
		}
		setContentView(view);
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 * 延时关闭弹窗
	 * 
	 * @param delay
	 *            毫秒
	 */
	public void setDelayClose(long delay)
	{
		this.delay = delay;
		if (handler == null)
		{
			// new Handler() binds to the calling thread's Looper, so the first call without a
			// handler must come from a thread that has one, normally the main thread.
			handler = new Handler();
		}
		// Each call starts its own Timer thread, which the task cancels once it has run; the task
		// posts back to handler so dismiss runs on that handler's thread, and the isShowing check
		// skips a window that is already closed.
		final Timer timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				timer.cancel();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (isShowing())
						{
							dismiss();
						}
					}
				});

			}
		}, delay);
	}
	
	/**
	 * View 居中顶部
	 * @param view
	 */
	public void showAtTopCenter(View view)
	{
		showAtLocation(view, Gravity.CENTER | Gravity.TOP, 0, 0);
	}
	
	/**
	 * view 居中底部
	 * @param view
	 */
	public void showAtBottomCenter(View view)
	{
		showAtLocation(view, Gravity.CENTER | Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * view 底部
	 * @param view
	 */
	public void showAtCenter(View view)
	{
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 弹出到某个view下方
	 * @param view
	 */
	public void showViewBelow(View view)
	{
		showAsDropDown(view);
	}
}
