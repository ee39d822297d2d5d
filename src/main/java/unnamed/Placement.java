/*
 * Mutable holder for start and end vectors, width, height, x, y and an integer mode. Each setter
 * stores its argument without checks.
 */
package unnamed;

public class Placement
{
  /**
   * Both vectors start at ZERO. The setters store start.copy() and end.copy() rather than the
   * caller's instance.
   */
  private Vector3D start = Vector3D.ZERO;
  private Vector3D end = Vector3D.ZERO;
  private double width;
  private double height;
  private double x;
  private double y;
  private int mode;

  public Placement()
  {
  }

  public void setStart(Vector3D start)
  {
    this.start = start.copy();
  }

  public void setEnd(Vector3D end)
  {
    this.end = end.copy();
  }

  public void setWidth(double width)
  {
    this.width = width;
  }

  public void setHeight(double height)
  {
    this.height = height;
  }

  public void setX(double x)
  {
    this.x = x;
  }

  public void setY(double y)
  {
    this.y = y;
  }

  public void setMode(int mode)
  {
    this.mode = mode;
  }
}
