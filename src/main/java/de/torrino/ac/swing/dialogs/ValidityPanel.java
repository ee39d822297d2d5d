/*
 * Builds a page setup panel that edits a PrintSettings object and shows a PrintDefaults preview of
 * it. A paper-format combo offers presets plus a "user defined" entry; only that entry enables the
 * width and height editors, and choosing a preset writes its size into them and into the settings.
 * Six UnitConverter editors write paper size and margins into settings on each VALUE event. Only
 * the left-margin editor has a unit choice; its UNIT event changes the settings' length unit, and
 * a settings listener passes any PSOUT.LENGTH_UNIT change to all six editors. Check boxes and
 * alignment combos write rotation, monochrome and alignment straight into settings.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import de.torrino.i18n.Messages;
import unnamed.ComboBox;
import unnamed.Label;
import unnamed.LocalizedCheckBox;
import unnamed.LocalizedPanel;
import unnamed.PageFormat;
import unnamed.Paper;

public class ValidityPanel extends LocalizedPanel {
  /**
   * One entry of the format combo: its label is both the shown text and the key in formatMap, and
   * a null paper marks the user-defined entry.
   */
  private static class PaperChoice
  {
    final Paper paper;
    final String label;

    public PaperChoice(String title, Paper paper)
    {
      this.label = title;
      this.paper = paper;
    }

    @Override
    public String toString()
    {
      return label;
    }
  }

  private final ComboBox formatBox;
  /**
   * Maps a combo item key to its choice, since the combo works with string keys; labels must be
   * unique or a later entry replaces an earlier one.
   */
  private final Map<String, PaperChoice> formatMap = new HashMap<>();
  private final ComboBox horizontalBox;
  private final ComboBox verticalBox;

  private final UnitConverter widthEditor;
  private final UnitConverter heightEditor;
  private final UnitConverter leftEditor;
  private final UnitConverter rightEditor;
  private final UnitConverter topEditor;
  private final UnitConverter bottomEditor;
  private final LocalizedCheckBox rotateBox;
  private final LocalizedCheckBox monochromeBox;

  public ValidityPanel(final PrintSettings settings) {
    super(new BorderLayout());

    LocalizedPanel main = new LocalizedPanel();
    main.setBorder(
        BorderFactory.createEmptyBorder(2, 10, 2, 10)
    );
    add(main, BorderLayout.WEST);

    formatBox = new ComboBox();
    // Must stay first: index 0 is treated as "user defined" when deciding whether width and height
    // may be edited.
    addFormat(new PaperChoice("user defined", null));
    addFormat(new PaperChoice("Letter/US (portrait)", PageFormat.LETTER));
    addFormat(new PaperChoice("Letter/US (landscape)", PageFormat.LETTER.getLandscape()));
    addFormat(new PaperChoice("Legal/US (portrait)", PageFormat.LEGAL));
    addFormat(new PaperChoice("Legal/US (landscape)", PageFormat.LEGAL.getLandscape()));
    addFormat(new PaperChoice("Executive/US (portrait)", PageFormat.EXECUTIVE));
    addFormat(new PaperChoice("Executive/US (landscape)", PageFormat.EXECUTIVE.getLandscape()));
    addFormat(new PaperChoice("Tabloid/US (portrait)", PageFormat.TABLOID));
    addFormat(new PaperChoice("Tabloid/US (landscape)", PageFormat.TABLOID.getLandscape()));
    addFormat(new PaperChoice("A4 (portrait)", PageFormat.A4));
    addFormat(new PaperChoice("A4 (landscape)", PageFormat.A4.getLandscape()));
    addFormat(new PaperChoice("A3 (portrait)", PageFormat.A3));
    addFormat(new PaperChoice("A3 (landscape)", PageFormat.A3.getLandscape()));
    addFormat(new PaperChoice("A2 (portrait)", PageFormat.A2));
    addFormat(new PaperChoice("A2 (landscape)", PageFormat.A2.getLandscape()));
    addFormat(new PaperChoice("A1 (portrait)", PageFormat.A1));
    addFormat(new PaperChoice("A1 (landscape)", PageFormat.A1.getLandscape()));
    addFormat(new PaperChoice("A0 (portrait)", PageFormat.A0));
    addFormat(new PaperChoice("A0 (landscape)", PageFormat.A0.getLandscape()));
    addFormat(new PaperChoice("B5 (portrait)", PageFormat.B5));
    addFormat(new PaperChoice("B5 (landscape)", PageFormat.B5.getLandscape()));
    addFormat(new PaperChoice("B4 (portrait)", PageFormat.B4));
    addFormat(new PaperChoice("B4 (landscape)", PageFormat.B4.getLandscape()));
    addFormat(new PaperChoice("B3 (portrait)", PageFormat.B3));
    addFormat(new PaperChoice("B3 (landscape)", PageFormat.B3.getLandscape()));
    addFormat(new PaperChoice("B2 (portrait)", PageFormat.B2));
    addFormat(new PaperChoice("B2 (landscape)", PageFormat.B2.getLandscape()));
    addFormat(new PaperChoice("B1 (portrait)", PageFormat.B1));
    addFormat(new PaperChoice("B1 (landscape)", PageFormat.B1.getLandscape()));
    addFormat(new PaperChoice("B0 (portrait)", PageFormat.B0));
    addFormat(new PaperChoice("B0 (landscape)", PageFormat.B0.getLandscape()));
    formatBox.setSelectedIndex(0);
    // The combo starts on "user defined" and switches to a preset only when the settings' paper
    // name equals that preset's name; the scan runs from the end, so the last matching preset
    // wins, and a null name keeps "user defined".
    String paperName = settings.getPaper().getName();
    if (paperName != null) {
      for (int i = formatBox.getItemCount() - 1; i >= 0; --i) {
        Paper v = formatMap.get(formatBox.getItemKeyAt(i)).paper;
        if (v != null && paperName.equals(v.getName())) {
          formatBox.setSelectedIndex(i);
          break;
        }
      }
    }

    // Attached only after the initial selection, so setting up the combo does not rewrite the
    // settings' paper.
    formatBox.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        PaperChoice v = formatMap.get(formatBox.getSelectedItemKey());
        // A preset fixes the size, so the width and height editors are disabled; user defined
        // enables them again and keeps the current size.
        boolean allowEdit = v.paper == null;

        if (!allowEdit) {
          widthEditor.setValue(v.paper.getWidth());
          heightEditor.setValue(v.paper.getHeight());
          // The preset paper is combined with the current margins, so picking a format never
          // resets the margins.
          settings.setPaper(
              new PageFormat(
                  v.paper,
                  settings.getMarginLeft(),
                  settings.getMarginRight(),
                  settings.getMarginTop(),
                  settings.getMarginBottom()
              )
          );
        }
        widthEditor.setEnabled(allowEdit);
        heightEditor.setEnabled(allowEdit);
      }
    });

    // Computed before the editors exist, since the combo listener cannot run until the user
    // changes the format.
    boolean allowEdit = (formatBox.getSelectedIndex() == 0);
    widthEditor = new UnitConverter(settings.getPaper().getWidth(), settings.getLengthUnit());
    // A new width builds a new PageFormat from the current paper's height and margins, so the
    // other five values are kept.
    widthEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        Paper oldPaper = settings.getPaper();
        settings.setPaper(
            new PageFormat((Length)evt.getNewValue(),
                oldPaper.getHeight(), oldPaper.getMarginLeft(),
                oldPaper.getMarginRight(), oldPaper.getMarginTop(),
                oldPaper.getMarginBottom()
            )
        );
      }
    });
    widthEditor.setEnabled(allowEdit);
    heightEditor = new UnitConverter(settings.getPaper().getHeight(), settings.getLengthUnit());
    // Mirror of the width listener: the new height replaces only the height.
    heightEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        Paper oldPaper = settings.getPaper();
        settings.setPaper(
            new PageFormat(
                oldPaper.getWidth(),
                (Length)evt.getNewValue(),
                oldPaper.getMarginLeft(),
                oldPaper.getMarginRight(),
                oldPaper.getMarginTop(),
                oldPaper.getMarginBottom()
            )
        );
      }
    });
    heightEditor.setEnabled(allowEdit);
    // Only this editor gets the unit list and thus a unit combo; the other five show a fixed unit
    // label that follows the settings.
    leftEditor = new UnitConverter(settings.getMarginLeft(), settings.getLengthUnit(), UnitConverter.units);
    leftEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        settings.setMarginLeft((Length)evt.getNewValue());
      } else if (evt.getPropertyName().equals("UNIT")) {
        // The unit picked here goes to the settings, not directly to the other editors, which hear
        // of it through the settings listener below.
        settings.setLengthUnit((LengthUnit)evt.getNewValue());
      }
    });
    rightEditor = new UnitConverter(settings.getMarginRight(), settings.getLengthUnit());
    rightEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        settings.setMarginRight((Length)evt.getNewValue());
      }
    });
    topEditor = new UnitConverter(settings.getMarginTop(), settings.getLengthUnit());
    topEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        settings.setMarginTop((Length)evt.getNewValue());
      }
    });
    bottomEditor = new UnitConverter(settings.getMarginBottom(), settings.getLengthUnit());
    bottomEditor.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("VALUE")) {
        settings.setMarginBottom((Length)evt.getNewValue());
      }
    });

    // Assumes settings announces a length unit change as PSOUT.LENGTH_UNIT. Every editor converts
    // its shown number, so the lengths stay the same. For the left editor the unit is already
    // selected, and setUnit only selects it again.
    settings.addPropertyChangeListener(evt -> {
      if (evt.getPropertyName().equals("PSOUT.LENGTH_UNIT")) {
        LengthUnit newUnit = (LengthUnit)evt.getNewValue();
        widthEditor.setUnit(newUnit);
        heightEditor.setUnit(newUnit);
        leftEditor.setUnit(newUnit);
        rightEditor.setUnit(newUnit);
        topEditor.setUnit(newUnit);
        bottomEditor.setUnit(newUnit);
      }
    });

    rotateBox = new LocalizedCheckBox("rotate image", settings.isRotation());
    rotateBox.addItemListener(e -> settings.setRotation(rotateBox.isSelected()));
    monochromeBox = new LocalizedCheckBox("paint monochrome", settings.isMonochrome());
    monochromeBox.addItemListener(e -> settings.setMonochrome(monochromeBox.isSelected()));

    // alignment values: -1 (left/top), 0 (center), 1 (right/bottom)
    horizontalBox = new ComboBox();
    horizontalBox.addItemKey("Left");
    horizontalBox.addItemKey("Center");
    horizontalBox.addItemKey("Right");
    horizontalBox.addItemListener(e -> {
      // Stays 0 (centre) for any index outside 0..2, such as none selected.
      int selected = 0;

      switch (horizontalBox.getSelectedIndex()) {
        case 0: selected = -1; break;
        case 1: selected = 0; break;
        case 2: selected = 1; break;
      }
      settings.setHorizontalAlignment(selected);
    });
    // Done after the listener is attached, so the settings value is written back once. Example:
    // alignment 1 selects index 2, "Right"; values outside -1..1 give an index outside the combo.
    horizontalBox.setSelectedIndex(settings.getHorizontalAlignment() + 1);

    verticalBox = new ComboBox();
    verticalBox.addItemKey("Top");
    verticalBox.addItemKey("Center");
    verticalBox.addItemKey("Bottom");
    verticalBox.addItemListener(e -> {
      int selected = 0;

      switch (verticalBox.getSelectedIndex()) {
        case 0: selected = -1; break;
        case 1: selected = 0; break;
        case 2: selected = 1; break;
      }
      settings.setVerticalAlignment(selected);
    });
    // Same mapping as for the horizontal combo: -1 is index 0, "Top".
    verticalBox.setSelectedIndex(settings.getVerticalAlignment() + 1);

    // try using a GridBagLayout
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(4, 4, 4, 4);
    main.setLayout(g);
    Label label = new Label("Paper format:");
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.NONE;
    // RELATIVE puts each label in the next-to-last cell of its row, and the following REMAINDER
    // editor ends the row, so every label and editor pair forms one row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label, c);
    main.add(label);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(formatBox, c);
    main.add(formatBox);

    Label label2 = new Label("Paper width:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(widthEditor, c);
    main.add(widthEditor);

    label2 = new Label("Paper height:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(heightEditor, c);
    main.add(heightEditor);

    label2 = new Label("Left margin:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(leftEditor, c);
    main.add(leftEditor);

    label2 = new Label("Right margin:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(rightEditor, c);
    main.add(rightEditor);

    label2 = new Label("Top margin:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(topEditor, c);
    main.add(topEditor);

    label2 = new Label("Bottom margin:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(bottomEditor, c);
    main.add(bottomEditor);

    label2 = new Label("Horizontal alignment:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(horizontalBox, c);
    main.add(horizontalBox);

    label2 = new Label("Vertical alignment:");
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = GridBagConstraints.RELATIVE;
    g.setConstraints(label2, c);
    main.add(label2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(verticalBox, c);
    main.add(verticalBox);

    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;

    // The check boxes keep REMAINDER, so each one takes a row of its own.
    c.gridwidth = GridBagConstraints.REMAINDER;
    g.setConstraints(rotateBox, c);
    main.add(rotateBox);

    g.setConstraints(monochromeBox, c);
    main.add(monochromeBox);

    // The preview shares the settings object and repaints on its property changes, so every edit
    // in this panel shows up at once.
    PrintDefaults preview = new PrintDefaults(settings);
    preview.setBorder(
        BorderFactory.createLoweredBevelBorder()
    );

    // The form sits at the west at its preferred width, and the preview takes the remaining centre
    // space.
    add(preview, BorderLayout.CENTER);

    // The localized footnote includes the hint of the "rotate image" check box; it is read-only
    // and takes the panel's background so it reads as plain text.
    JTextArea footnote = new JTextArea(
        Messages.get("Format Footnote", Messages.getHint("rotate image-NAME[ACTION]")),
        2, 40
    );
    footnote.setEditable(false);
    footnote.setBackground(getBackground());
    add(footnote, BorderLayout.SOUTH);
    footnote.setBorder(
        BorderFactory.createEmptyBorder(12, 12, 8, 8)
    );
  }

  private void addFormat(PaperChoice v)
  {
    // The label serves both as map key and as combo item key, which is how the combo listener
    // finds the chosen paper.
    formatMap.put(v.toString(), v);
    formatBox.addItemKey(v.toString());
  }

  public boolean isAllValid()
  {
    // All six editors must hold parsable numbers; the combos and check boxes cannot hold an
    // invalid value.
    return widthEditor.isInputValid() && heightEditor.isInputValid() &&
        leftEditor.isInputValid() && rightEditor.isInputValid() &&
        topEditor.isInputValid() && bottomEditor.isInputValid();
  }

  public void addEditorListener(PropertyChangeListener l)
  {
    // The listener gets every event of all six editors, VALUE, VALIDITY and UNIT alike, so it must
    // filter by property name.
    widthEditor.addPropertyChangeListener(l);
    heightEditor.addPropertyChangeListener(l);
    leftEditor.addPropertyChangeListener(l);
    rightEditor.addPropertyChangeListener(l);
    topEditor.addPropertyChangeListener(l);
    bottomEditor.addPropertyChangeListener(l);
  }

  // ========================== Enable support ================================

  @Override
  public void setEnabled(boolean b)
  {
    // Only the width and height editors are switched along with the panel; the margin editors,
    // combos and check boxes keep their own state.
    widthEditor.setEnabled(b);
    heightEditor.setEnabled(b);
    super.setEnabled(b);
  }
}
