/*
 * Collects settings for a skeleton loading view and hands the builder itself to
 * SkeletonLoadingView when build is called. Each setter stores its value and returns the same
 * builder, so calls can be chained in any order before build; getters return the stored values.
 * Unset fields keep their initializers: ten skeleton items, empty strings for the three texts, a
 * bias of 0.5, zero for the layout id and icon, and null for the layout manager, decoration and
 * both listeners.
 */
package com.cytelix.piaoquanvideoplus.community.widget.loading;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 加载缺省页构造器.
 */
public class SkeletonBuilder {

  private Context context;

  /**
   * Ten skeleton items unless setSkeletonCount replaces it; the setter stores any int unchecked.
   */
  private int skeletonCount = 10;

  private int skeletonLayoutId;

  private RecyclerView.LayoutManager layoutManager;

  private int emptyIcon;

  /**
   * The texts start as empty strings rather than null, but their setters store whatever is passed,
   * null included.
   */
  private String emptyText = "";

  private String emptySubText = "";

  private String emptyNavigationText = "";

  private RecyclerView.ItemDecoration itemDecoration;

  private View.OnClickListener emptyNavigationClickListener;

  private View.OnClickListener errorClickListener;

  /**
   * 缺省页控件在容器中垂直居中偏移量，默认居中.
   */
  private float verticalBias = 0.5f;

  /**
   * The context is kept as given and passed on by build.
   */
  public SkeletonBuilder(Context context) {
    this.context = context;
  }

  /**
   * Passes this builder object, not a copy of its fields, to the view constructor; each call
   * creates a new view.
   */
  public SkeletonLoadingView build() {
    return new SkeletonLoadingView(context, this);
  }

  public int getSkeletonCount() {
    return skeletonCount;
  }

  /**
   * Returns this so calls chain, e.g. new
   * SkeletonBuilder(context).setSkeletonCount(5).setSkeletonLayoutId(layoutId).build().
   */
  public SkeletonBuilder setSkeletonCount(int skeletonCount) {
    this.skeletonCount = skeletonCount;
    return this;
  }

  public int getSkeletonLayoutId() {
    return skeletonLayoutId;
  }

  public SkeletonBuilder setSkeletonLayoutId(int skeletonLayoutId) {
    this.skeletonLayoutId = skeletonLayoutId;
    return this;
  }

  public RecyclerView.LayoutManager getLayoutManager() {
    return layoutManager;
  }

  public SkeletonBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
    return this;
  }

  public int getEmptyIcon() {
    return emptyIcon;
  }

  public SkeletonBuilder setEmptyIcon(int emptyIcon) {
    this.emptyIcon = emptyIcon;
    return this;
  }

  public String getEmptyText() {
    return emptyText;
  }

  public SkeletonBuilder setEmptyText(String emptyText) {
    this.emptyText = emptyText;
    return this;
  }

  public String getEmptyNavigationText() {
    return emptyNavigationText;
  }

  public SkeletonBuilder setEmptyNavigationText(String emptyNavigationText) {
    this.emptyNavigationText = emptyNavigationText;
    return this;
  }

  public RecyclerView.ItemDecoration getItemDecoration() {
    return itemDecoration;
  }

  public SkeletonBuilder setItemDecoration(
      RecyclerView.ItemDecoration itemDecoration) {
    this.itemDecoration = itemDecoration;
    return this;
  }

  public View.OnClickListener getEmptyNavigationClickListener() {
    return emptyNavigationClickListener;
  }

  public SkeletonBuilder setEmptyNavigationClickListener(
      View.OnClickListener emptyNavigationClickListener) {
    this.emptyNavigationClickListener = emptyNavigationClickListener;
    return this;
  }

  public View.OnClickListener getErrorClickListener() {
    return errorClickListener;
  }

  public SkeletonBuilder setErrorClickListener(View.OnClickListener errorClickListener) {
    this.errorClickListener = errorClickListener;
    return this;
  }

  public float getVerticalBias() {
    return verticalBias;
  }

  /**
   * Stored as given with no clamping, so the default 0.5 applies only until this is called.
   */
  public SkeletonBuilder setVerticalBias(float verticalBias) {
    this.verticalBias = verticalBias;
    return this;
  }

  public String getEmptySubText() {
    return emptySubText;
  }

  public SkeletonBuilder setEmptySubText(String emptySubText) {
    this.emptySubText = emptySubText;
    return this;
  }
}
