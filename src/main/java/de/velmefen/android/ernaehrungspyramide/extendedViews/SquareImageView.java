/*
 * Image view whose height always equals its measured width, so the parent decides only the width.
 */
package de.velmefen.android.ernaehrungspyramide.extendedViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
  public SquareImageView(Context context) {
    super(context);
  }

  public SquareImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Reuses the measured width as the height after the normal measure pass.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
