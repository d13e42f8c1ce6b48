/*
 * Draws a row of dots, one per card in an attached ItemCardViewContainer, with a white dot over
 * the grey one at the container's index. setCardViewContainer registers the view as that
 * container's switch listener, and each switch only triggers a redraw, so onDraw reads the card
 * count and index afresh. Dot size and spacing grow on tablets and denser screens.
 */
package com.gt.youth.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gt.youth.Constants;
import com.gt.youth.util.CommonUtil;

/**
 * <p> View卡片切换器 </p>
 */
public class ItemCardViewIndicator extends View implements ItemCardViewContainer.OnSwitchCardListener {
	/**
	 * Both paints get FILL style in the constructor; this one draws the grey dot for every card.
	 */
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mFillColor = 0xFFFFFFFF;
	private final int mStrokeColor = 0xFF777777;
	private float mRadius;
	/**
	 * 2 when Constants.isPad is set, otherwise 1.2 for density up to 1.5 and 1.5 above.
	 */
	private final float SCALE_RATIO;
	private ItemCardViewContainer mCardViewContainer;
    public ItemCardViewIndicator(Context context) {
        this(context, null);
    }

    public ItemCardViewIndicator(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public ItemCardViewIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(mFillColor);
		mPaintFill.setAntiAlias(true);
		mPaintStroke.setStyle(Paint.Style.FILL);
		mPaintStroke.setColor(mStrokeColor);
		mPaintStroke.setAntiAlias(true);
		if (Constants.isPad) {
			SCALE_RATIO = 2;
		}else{
			double density = CommonUtil.getDensity(context);
			SCALE_RATIO = (density <= 1.5) ? 1.2f : 1.5f;
		}
		// 3 dp plus 0.5, then scaled; e.g. density 2 gives 6.5, times 1.5 is 9.75 px.
		mRadius = 3 * context.getResources().getDisplayMetrics().density + 0.5f;
		mRadius = mRadius * SCALE_RATIO ;
    }

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if (mCardViewContainer == null)
			return ;
        final int count = mCardViewContainer.getCardViewSize();
		final int width = getWidth();
		final int left = getPaddingLeft();
		final int right = getPaddingRight();
		final int top = getPaddingTop();
		// The scale is applied here a second time; with radius 9.75 and ratio 1.5 the pitch is
		// about 43.9 px.
		float dotPitch = mRadius * 3 * SCALE_RATIO;
		// center the row of dots horizontally between the paddings; xpos is the first dot's centre
		float xpos = left + (width - left - right) / 2.0f - (count - 1) * dotPitch / 2.0f;

		for (int i = 0; i < count; i++) {
			final float dx = (xpos + i * dotPitch);
			final float dy = (top + mRadius);
			canvas.drawCircle(dx, dy, mRadius, mPaintStroke);
		}
        // The filled dot is drawn at the index as given, over the grey dot there.
        final int index = mCardViewContainer.getIndex();
		final float dx = xpos + index * dotPitch;
		final float dy = (top + mRadius);
		canvas.drawCircle(dx, dy, mRadius, mPaintFill);
	}

	/**
	 * Takes the container's single listener slot, replacing any listener it had.
	 */
	public void setCardViewContainer(ItemCardViewContainer cardViewContainer) {
		this.mCardViewContainer = cardViewContainer;
		if (mCardViewContainer != null)
		mCardViewContainer.setOnSwitchCardListener(this);
	}

    @Override
    public void onSwitchCard() {
        invalidate();
    }
	
}
