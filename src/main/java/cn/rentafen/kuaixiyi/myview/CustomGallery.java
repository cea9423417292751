/*
 * Auto-scrolling banner made of a Gallery with one dot per item. A Timer posts to a Handler every
 * two seconds, and the Handler advances the selection by one. setAdapter must be called after
 * construction; it rebuilds the dots, starts the timer once and installs the listeners. Touches
 * pause the advance: isPress goes false on down and true on up or cancel, and the handler skips
 * moving while it is false. The selection listener maps the gallery position onto a dot by modulo
 * the item count and paints that dot blue.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页的广告栏的点
 *
 */
public class CustomGallery extends FrameLayout {
	private Context mContext;
	private Gallery mGallery;
	private LinearLayout mDotLayout;
	private View mView;
	private ImageAdapter adapter;
	List<?> mItemList;
	private int index = 0;
	private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();
	/**
	 * Static, so every instance shares it; the latest setAdapter call with items sets it for all
	 * of them.
	 */
	private static int IMAGE_COUNT = 0; // 小圆点个数
	/**
	 * True while no finger is down; the handler advances the banner only while it is true.
	 */
	private boolean isPress = true;
	private Timer timer;

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 添加数据
	 * 
	 * @param adapter
	 * @param mItemList
	 */
	public void setAdapter(ImageAdapter adapter, List<?> mItemList) {

		// The old dots are cleared on every call, so there is one dot per item.
		findViews(mItemList.size());
		this.adapter = adapter;
		this.mItemList = mItemList;
		mGallery.setAdapter(adapter);

		// With an empty list this call installs no touch listener, selection listener or timer.
		if (mItemList.size() != 0) {
			IMAGE_COUNT = mItemList.size();
			mGallery.setLongClickable(true);
			// Positions map to dots by modulo, e.g. with 4 items 1000 % 4 = 0, so the first dot.
			mGallery.setSelection(1000); // 默认在中间，使用户看不到边界
			mGallery.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					getActionName(event.getAction());
					// Returns false so the Gallery still receives the event and can scroll.
					return false;
				}
			});
			// The first call with items starts the timer that moves every 2 s after a 2 s delay;
			// it is cancelled when the gallery leaves its window.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(task, 2000, 2000);
			}
			mGallery.setOnItemSelectedListener(onItemSelectedListener);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			// timer stays non-null after cancel, so a later setAdapter on this instance does not
			// schedule it again.
			timer.cancel();
		}
	}

	/**
	 * 初始化View
	 */
	private void init() {
		mView = View.inflate(mContext, R.layout.gallery, null);
		addView(mView);
	}

	/**
	 * 加载每张图片，还有小圆点
	 * 
	 * @param num
	 */
	private void findViews(int num) {
		// Views are looked up here rather than in init, so mGallery is null until the first
		// setAdapter call.
		mGallery = (Gallery) mView.findViewById(R.id.gallery);
		mDotLayout = (LinearLayout) mView.findViewById(R.id.dot_layout);
		mDotLayout.removeAllViews();
		mImageViewList.clear();
		for (int i = 0; i < num; i++) {
			ImageView mImageView = new ImageView(mContext);
			// Dots start with a white background; selection later sets the image drawable over it,
			// not the background.
			mImageView.setBackgroundResource(R.drawable.dot_white);
			mDotLayout.addView(mImageView);
			mImageViewList.add(mImageView);
		}
	}

	/**
	 * 小圆点的监听
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Wraps into 0..IMAGE_COUNT-1, e.g. with 3 dots position 1001 becomes 2.
			position = position % IMAGE_COUNT;
			// The neighbours on both sides are whitened, wrapping at the ends, so a one-step move
			// either way clears the old dot; e.g. with 3 dots at position 0, dots 1 and 2 turn
			// white.
			if (position > 0) {
				mImageViewList.get(position - 1).setImageDrawable(
						mContext.getResources().getDrawable(
								R.drawable.dot_white));
			}

			if (position < IMAGE_COUNT - 1) {
				mImageViewList.get(position + 1).setImageDrawable(
						mContext.getResources().getDrawable(
								R.drawable.dot_white));
			}

			if (position == 0) {
				mImageViewList.get(IMAGE_COUNT - 1).setImageDrawable(
						mContext.getResources()
								.getDrawable(R.drawable.dot_white));
			}

			if (position == IMAGE_COUNT - 1) {
				mImageViewList.get(0).setImageDrawable(
						mContext.getResources()
								.getDrawable(R.drawable.dot_white));
			}

			// Set last, so the current dot ends up blue even when it was also whitened as a
			// neighbour, as with a single item.
			mImageViewList.get(position).setImageDrawable(
					mContext.getResources().getDrawable(R.drawable.dot_blue));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	/**
	 * 开启线程轮播banner
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			// 2 is the only code the handler acts on.
			message.what = 2;
			// Runs on the timer thread; the handler reads and moves the position on the UI thread.
			handler.sendMessage(message);
		}
	};

	/**
	 * Built while the view is constructed, so handleMessage runs on that thread's looper and can
	 * touch the Gallery.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (isPress) {
					// Reads the live selection instead of the stored index, so the banner
					// continues from wherever a swipe left it.
					index = mGallery.getSelectedItemPosition();
					index = index + 1;
					mGallery.setSelection(index);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 手势监听
	 * 
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Most callbacks pass their event's action to getActionName, so they update isPress the
		 * same way the touch listener does; the boolean ones return false so nothing is consumed.
		 */
		public MyOnGestureListener(Context mContext) {

		}

		// 双击事件
		public boolean onDoubleTap(MotionEvent e) {
			getActionName(e.getAction());
			return false;

		}

		// 双击间隔中发生的动作
		public boolean onDoubleTapEvent(MotionEvent e) {
			getActionName(e.getAction());
			return false;

		}

		public boolean onDown(MotionEvent e) {
			getActionName(e.getAction());
			return false;
		}

		// 长按
		public void onLongPress(MotionEvent e) {
			getActionName(e.getAction());
		}

		// 滑动
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		/**
		 * 滑动
		 * 
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			return false;
		}

		/**
		 * 手指按在持续一段时间，并且没有松开
		 */
		public void onShowPress(MotionEvent e) {
			getActionName(e.getAction());
		}

		/**
		 * 单击事件
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			getActionName(e.getAction());
			return false;
		}

		/**
		 * 抬起
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			getActionName(e.getAction());
			return false;
		}
	}

	/**
	 * 监听手势状态
	 * @param action
	 * @return
	 */
	private String getActionName(int action) {
		// Returns the action's name, or "" for any other action; the caller here ignores it and
		// relies on the isPress update.
		String name = "";
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			name = "ACTION_DOWN";
			// Down stops auto-scroll and up or cancel starts it again; move leaves the state
			// unchanged.
			isPress = false;
			break;
		case MotionEvent.ACTION_MOVE:
			name = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_UP:
			name = "ACTION_UP";
			isPress = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			name = "ACTION_CANCEL";
			isPress = true;
			break;
		default:
			break;
		}
		return name;
	}
}
