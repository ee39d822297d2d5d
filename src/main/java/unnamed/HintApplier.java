/*
 * Pairs an apply step with a restore step on a Graphics2D; NONE is the applier that changes
 * nothing.
 */
package unnamed;

import java.awt.Graphics2D;

/**
 * The hintApplier interface.
 */
public interface HintApplier {
  void restore(Graphics2D g);

  void apply(Graphics2D g);

  HintApplier NONE = new HintApplier() {
    @Override
    public void restore(Graphics2D g) {
    }

    @Override
    public void apply(Graphics2D g) {
    }
  };

}
