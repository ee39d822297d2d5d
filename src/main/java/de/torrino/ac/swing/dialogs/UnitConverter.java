/*
 * Edits one length as a number field plus either a fixed unit label or a unit combo box, and
 * reports changes to property listeners. Typing fires VALUE with old and new Length in the current
 * unit, and a change of validity fires VALIDITY. Choosing another unit in the combo fires UNIT and
 * converts the shown number. setUnit changes the unit from outside: in label mode it replaces the
 * single unit, in combo mode it selects the unit or appends it. Listeners are kept in a lazily
 * created PropertyChangeSupport, so nothing is fired before the first listener is added.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.gimmicks.swing.NumberField;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import unnamed.LocalizedPanel;

public class UnitConverter extends LocalizedPanel
{
  /**
   * Units offered by the no-argument constructor, which starts at zero in millimetres with inches
   * as the second choice.
   */
  public static final LengthUnit[] units = { LengthUnit.MILLIMETER, LengthUnit.INCH };

  private LengthUnit[] unitList;
  /**
   * Last number reported, in the current unit; VALUE fires only when the field's number differs
   * from it, so caret moves that leave the number unchanged send nothing.
   */
  private double value;
  /**
   * Index of the unit the field's number is currently expressed in; the combo's listener compares
   * against it to detect a real change and to know the unit to convert from.
   */
  private int unitIndex;
  private boolean valid;
  private JLabel unitLabel;
  private JComboBox unitBox;
  private NumberField numberField;

  public UnitConverter()
  {
    this(Length.ZERO, units[0], units);
  }

  private void initField(Length value, LengthUnit defaultUnit)
  {
    this.value = value.valueIn(defaultUnit);
    numberField = new NumberField(this.value);
    // Runs on every caret move, so typing is reported at once; an unparsable entry only flips
    // validity and leaves value and the last VALUE event as they were.
    numberField.addCaretListener(e -> {
      if (numberField.isValueValid()) {
        setValid(true);
        double newValue = numberField.getValue();
        if (newValue != this.value) {
          LengthUnit currentUnit = getUnit();
          firePropertyChange(
              "VALUE",
              new Length(this.value, currentUnit),
              new Length(newValue, currentUnit));
          this.value = newValue;
        }
      } else {
        setValid(false);
      }
    });
    add("Center", numberField);
    // Sets the starting validity directly, so the first VALIDITY event comes only on a later flip.
    valid = numberField.isValueValid();
  }

  private void setValid(boolean isValid)
  {
    if (isValid != valid) {
      valid = isValid;
      // Only flips are reported, with the old value as the negation of the new, so listeners see
      // each validity change exactly once.
      firePropertyChange(
          "VALIDITY",
          isValid ? Boolean.FALSE : Boolean.TRUE,
          isValid ? Boolean.TRUE : Boolean.FALSE
      );
    }
  }

  public UnitConverter(Length value, LengthUnit unit)
  {
    super(new BorderLayout());
    // Label mode keeps a one-element list; setUnit overwrites its only entry.
    unitList = new LengthUnit[] { unit };
    initField(value, unit);
    unitLabel = new JLabel(unit.toString());
    add("East", unitLabel);
  }

  public UnitConverter(Length value, LengthUnit unit, LengthUnit ... unitList)
  {
    super(new BorderLayout());
    this.unitList = unitList;
    initField(value, unit);
    unitBox = new JComboBox<>();
    for (LengthUnit anUnitList : unitList) {
      unitBox.addItem(anUnitList.toString());
    }
    // setUnit selects the start unit before unitIndex is read and before the item listener is
    // attached, so the initial selection fires no UNIT event and converts nothing.
    setUnit(unit);
    unitIndex = unitBox.getSelectedIndex();
    unitBox.addItemListener(e -> {
      int index = unitBox.getSelectedIndex();
      if (index != unitIndex) {
        firePropertyChange("UNIT", UnitConverter.this.unitList[unitIndex], UnitConverter.this.unitList[index]);
        UnitConverter.this.value = numberField.getValue();
        // The current number is taken from the field and re-expressed in the newly chosen unit,
        // with the previous unit passed as the source; only after that does unitIndex move on.
        numberField.setValue(UnitConverter.this.unitList[index].convert(UnitConverter.this.value, UnitConverter.this.unitList[unitIndex]));
        unitIndex = index;
      }
    });
    add("East", unitBox);
  }

  public void setValue(Length value)
  {
    // The length is shown in the unit currently in use, so a caller may pass it in any unit.
    numberField.setValue(value.valueIn(unitList[unitIndex]));
  }

  public void setUnit(LengthUnit unit)
  {
    if (unitLabel != null) {
      unitLabel.setText(unit.toString());
      // In label mode the shown number is converted from the old unit to the new one, so the
      // length it stands for stays the same.
      this.value = numberField.getValue();
      LengthUnit oldUnit = unitList[0];
      unitList[0] = unit;
      numberField.setValue(unit.convert(this.value, oldUnit));
    } else {
      int i = 0;
      for (; i < unitList.length; i++) {
        if (unitList[i].equals(unit)) {
          unitBox.setSelectedIndex(i);
          return;
        }
      }
      // An unknown unit is appended to a new array and selected; the array given to the
      // constructor is not modified, and selecting it triggers the item listener's conversion.
      LengthUnit[] newUnitList = new LengthUnit[unitList.length + 1];
      System.arraycopy(unitList, 0, newUnitList, 0, unitList.length);
      newUnitList[unitList.length] = unit;
      unitList = newUnitList;
      unitBox.addItem(unit.toString());
      unitBox.setSelectedIndex(unitList.length - 1);
    }
  }

  public LengthUnit getUnit()
  {
    if (unitBox == null) {
      return unitList[0];
    }
    return unitList[unitBox.getSelectedIndex()];
  }

  // ====================== PropertyChangeSource support ======================

  private PropertyChangeSupport changeSupport = null;

  @Override
  public synchronized void addPropertyChangeListener(PropertyChangeListener l)
  {
    // Null listeners are ignored, and the support object is created on the first real listener.
    if (l == null) {
      return;
    }
    if (changeSupport == null) {
      changeSupport = new PropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(l);
  }

  @Override
  public synchronized void removePropertyChangeListener(PropertyChangeListener l)
  {
    if (l == null) {
      return;
    }
    if (changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(l);
  }

  @Override
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    // Read into a local once, so a null check and the fire use the same object; with no listener
    // yet, events are dropped.
    PropertyChangeSupport changeSupport = this.changeSupport;
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }

  // ========================== Enable support ================================

  public boolean isInputValid()
  {
    return numberField.isValueValid();
  }

  //-------------------------------------------------------------------------
  // overriders
  //-------------------------------------------------------------------------

  @Override
  public void setEnabled(boolean b)
  {
    // The field and whichever unit control exists are switched along with the panel itself, as
    // they are separate components.
    numberField.setEnabled(b);
    if (unitBox != null) {
      unitBox.setEnabled(b);
    }
    if (unitLabel != null) {
      unitLabel.setEnabled(b);
    }
    super.setEnabled(b);
  }
}
