/*
 * Connects NewsActivity's newsWebView field to the R.id.news_web_view view and gives back an
 * Unbinder that later clears the field. A second unbind throws because the target reference is set
 * to null after the first one.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class NewsActivity$$ViewBinder<T extends NewsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is missing from source, and the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.news_web_view, "field 'newsWebView'");
    target.newsWebView = finder.castView(view, R.id.news_web_view, "field 'newsWebView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends NewsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Setting target to null after unbinding makes this check reject any repeated call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.newsWebView = null;
    }
  }
}
