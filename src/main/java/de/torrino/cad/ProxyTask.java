/*
 * Wraps another DocumentHandle and forwards each operation to it, except getContext, which returns
 * the drawing supplied at construction. The constructor binds the delegate to this proxy. Because
 * bindTo is forwarded as well, binding a proxy that wraps another proxy rebinds the innermost
 * handle.
 */
package de.torrino.cad;

import de.torrino.ac.database.ReadErrorData;

import java.util.concurrent.Future;

/**
 * A proxy for a document handle which provides its own context drawing.
 *
 */
class ProxyTask extends DocumentHandle {
  private final DocumentHandle delegate;
  private final Drawing result;

  /**
   * Create new task
   *
   * @param delegate the delegate
   * @param result   the context drawing
   */
  ProxyTask(final DocumentHandle delegate, Drawing result) {
    this.delegate = delegate;
    this.result = result;
    // Runs after both fields are set, so the delegate is bound to a proxy whose getContext already
    // works.
    delegate.bindTo(this);
  }

  /**
   * Passes the parent on unchanged. With nested proxies, the innermost handle therefore ends up
   * bound to the outermost parent.
   */
  @Override
  void bindTo(final ProxyTask parent) {
    this.delegate.bindTo(parent);
  }

  @Override
  void setHidden(boolean h) {
    this.delegate.setHidden(h);
  }

  @Override
  void setLocked(boolean h) {
    this.delegate.setLocked(h);
  }

  @Override
  public String getName() {
    return delegate.getName();
  }

  @Override
  public boolean isOpen() {
    return delegate.isOpen();
  }

  @Override
  public boolean isModified() {
    return delegate.isModified();
  }

  @Override
  public boolean addListener(final StateListener l) {
    return delegate.addListener(l);
  }

  @Override
  public LoadState getState() {
    return delegate.getState();
  }

  /**
   * The only accessor that is not forwarded: it returns the construction-time drawing instead of
   * the delegate's.
   */
  @Override
  public Drawing getContext() {
    return result;
  }

  @Override
  public String getPath() {
    return delegate.getPath();
  }

  @Override
  public String getDisplayName() {
    return delegate.getDisplayName();
  }

  @Override
  public Future<Drawing> loadAsync() {
    return delegate.loadAsync();
  }

  @Override
  public Drawing getContent() {
    return delegate.getContent();
  }

  @Override
  public Throwable getError() {
    return delegate.getError();
  }

  @Override
  void load(final DocumentLoader implementation, final DrawingOptions settings, final ReadErrorData consumer) {
    this.delegate.load(implementation, settings, consumer);
  }

  /**
   * Produces the delegate's text followed by " (Proxy)".
   */
  @Override
  public String toString() {
    return delegate + " (Proxy)";
  }
}
