/*
 * Lays children out left to right, wrapping to a new row when the next child won't fit in the
 * width left after padding. onMeasure rebuilds the rows from scratch as Line objects, skipping
 * GONE children. It sums row heights, padding and vertical gaps. onLayout walks those same rows,
 * so it relies on a measure pass having run first. The measured width is always the width spec's
 * size, whatever its mode.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bradavio.fastpat.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	private float horizontalSpacing;//水平间距

	private float verticalSpacing;//垂直间距
	/**
	 * 先把所有的控件添加到对应的行中
	 */
	private List<Line> lines=new ArrayList<>();
	private Line currentLin;//当前正在使用的行
	private int availableWidth;//在设置了wrap_content或者match_parent的时候，可用宽度会根据传进来的width计算一个

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the one-argument constructor attrs is null, so both spacings fall back to 0.
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing=array.getDimension(R.styleable.FlowLayout_horizontalSpacing, 0);
		verticalSpacing=array.getDimension(R.styleable.FlowLayout_verticalSpacing, 0);
		//TypeArray是由系统管理的,所以需要回收
		array.recycle();
	}

	public FlowLayout(Context context) {
		this(context, null);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		lines.clear();
		currentLin = null;
		//告诉上一层我们的需要的宽度和高度
		int width=MeasureSpec.getSize(widthMeasureSpec);
		// Row capacity excludes padding; e.g. a 320 px spec with 10 px padding on each side leaves
		// 300.
		availableWidth = width - getPaddingLeft() - getPaddingRight();

		int childCount=getChildCount();
		for(int i=0;i<childCount;i++){
			View childView=getChildAt(i);
			//隐藏(GONE)的控件不占位置
			if(childView.getVisibility()==GONE){
				continue;
			}
			// Children are measured against this layout's own specs, so a single child can be
			// wider than availableWidth.
			measureChild(childView,widthMeasureSpec,heightMeasureSpec);
			//第一个添加控件

			if(currentLin==null){
				currentLin=new Line(availableWidth,horizontalSpacing);
				currentLin.addView(childView);
				lines.add(currentLin);
			}else{
				//判断当前行是否能够添加控件
				if(currentLin.canFit(childView)){
					//能则添加控件
					currentLin.addView(childView);
				}else{
					//否则创建新行添加
					currentLin=new Line(availableWidth,horizontalSpacing);
					currentLin.addView(childView);
					lines.add(currentLin);
				}
			}
		}
		//算出所有行的高度之后+上下的padding，就是整个FlowLayout到高度
		int height=getPaddingTop()+getPaddingBottom();
		for(int i=0;i<lines.size();i++){
			height+=lines.get(i).lineHeight;

		}
		//还要加上每一行之间的垂直的space
		height+=Math.max(lines.size()-1,0)*verticalSpacing;
		//告诉上一层宽高，是真实的宽高，且必须调用
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to this view, so l, t, r and b are not needed; rows start inside
		// the padding.
		int currentTop=getPaddingTop();
		int currentLeft=getPaddingLeft();
		//指定所有子空间的位置
		for(int i=0;i<lines.size();i++){
			Line line=lines.get(i);
			line.layoutViews(currentTop, currentLeft);
			currentTop+=line.lineHeight;
			//判断是不是最后一行，如果是最后一行高度不需要加上垂直间距，如果不是最后一行就需要加上垂直间距
			if(i!=lines.size()-1){
				currentTop+=verticalSpacing;
			}
		}
	}
	/**
	 * 专门负责处理一行的内容
	 */
	public class Line{
		private int lineWidth;//该行的宽度
		private int lineHeight;//该行的高度，取决于改行中最高的控件的高度
		private List<View> views=new ArrayList<>();
		private int maxWidth;
		private float spacing;//控件间间距

		public Line(int maxWidth,float spacing){
			this.maxWidth=maxWidth;
			this.spacing=spacing;
		}

		public void addView(View view){
			int viewWidth=view.getMeasuredWidth();
			int viewHeight=view.getMeasuredHeight();

			// A first child wider than the row still gets the row alone. lineWidth is clamped to
			// maxWidth so canFit rejects anything after it, but the child keeps its own measured
			// width.
			if(views.size()==0){
				//如果不够width则需要截取
				if(viewWidth>maxWidth){
					lineWidth=maxWidth;
					lineHeight=viewHeight;
				}else{
					lineWidth=viewWidth;
					lineHeight=viewHeight;
				}
			}else{
				// The float spacing is added before the int cast, so fractional spacing is
				// truncated once per added view.
				lineWidth = (int) (lineWidth + spacing + viewWidth);
				lineHeight=viewHeight<=lineHeight?lineHeight:viewHeight;
			}
			views.add(view);
		}

		public boolean canFit(View view){
			//当行中没有子控件时或者能够加下当前控件
			if(views.size()==0){
				return true;
			}
			int viewWidth=view.getMeasuredWidth();
			//在已有控件的情况下，还需要加一个控件间距
			if(viewWidth>(maxWidth-lineWidth-spacing)){
				return false;
			}
			return true;
		}
		/**
		 * 为每个view进行布局
		 * @param currentTop  当前行 的top
		 * @param currentLeft
		 */

		public void layoutViews(int currentTop, int currentLeft) {
			for(View v:views){
				int viewWidth=v.getMeasuredWidth();
				int viewHeight=v.getMeasuredHeight();
				//EXACTLY 为精确值
				int widthSpec=MeasureSpec.makeMeasureSpec(viewWidth+0, MeasureSpec.EXACTLY);
				int heightSpec=MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
				// Every child in a row is placed at currentTop, so shorter children are
				// top-aligned rather than centered in a taller row.
				v.measure(widthSpec, heightSpec);
				//注意，如果不用measure()-->layout()而直接调用layout()有过压缩可能性
				viewWidth=v.getMeasuredWidth();
				v.layout(currentLeft, currentTop, currentLeft+viewWidth, currentTop+viewHeight);
				//设置到下一个控件的left,需要加上spacing
				currentLeft=(int)(currentLeft+(viewWidth+spacing));
			}



		}

	}

}
