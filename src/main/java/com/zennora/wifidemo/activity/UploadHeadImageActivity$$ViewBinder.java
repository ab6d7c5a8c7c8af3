/*
 * Binds the avatar-upload activity's views. bind looks up the picture view and stores it on the
 * activity, then looks up both buttons and sends their clicks to the activity's onClick through
 * debouncing listeners. The returned unbinder keeps the two button views so that unbind can detach
 * their listeners and clear the picture field. Calling unbind a second time throws.
 */
package com.zennora.wifidemo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;

public class UploadHeadImageActivity$$ViewBinder<T extends UploadHeadImageActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.picture_image, "field 'pictureImage'");
    target.pictureImage = (RoundedImageView) finder.castView(view, R.id.picture_image, "field 'pictureImage'");
    // The buttons are not stored on the activity, so the unbinder holds them; without these
    // references their listeners could not be removed on unbind.
    view = finder.findRequiredView(source, R.id.camera_button, "method 'onClick'");
    unbinder.cameraButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.photos_button, "method 'onClick'");
    unbinder.photosButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends UploadHeadImageActivity> implements Unbinder {
    private T target;

    View cameraButton;

    View photosButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulling the target is how a cleared binding is marked, and it makes a repeated unbind hit
      // the exception above.
      target = null;
    }

    protected void unbind(T target) {
      target.pictureImage = null;

      cameraButton.setOnClickListener(null);
      photosButton.setOnClickListener(null);
    }
  }
}
