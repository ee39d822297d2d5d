/*
 * Decodes a table entity from a drawing stream through a DwgReader and fills a TableEntity in
 * place. readBody lets the base reader consume the block-reference part first, then selects one of
 * two encodings: the per-cell form read by readTableHeader, or the contents-and-layout form read
 * by readLayout. Every read happens strictly in stream order, and many fields exist only when a
 * preceding flag, count or override mask says so, so a missing or reordered read shifts everything
 * after it. Handles are resolved against the table's own handle value through callbacks given to
 * readHandle. readTableValue, readTableString and the size-checked helpers at the end decode typed
 * values for both encodings.
 */
package unnamed;

import de.torrino.cad.DateParser;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Border;
import de.torrino.ac.database.UnitType;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableStyle;
import de.torrino.ac.database.DataValue;
import de.torrino.ac.database.ValueFlag;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.database.ValueType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*package*/ class TableReader extends BlockRefReaderBase<TableEntity> {

	/**
	 * Upper bound for each buffer readRawBytes allocates, so a large declared length is not
	 * allocated in one array before any of its bytes have been read.
	 */
	private static final int READ_CHUNK_SIZE = 4096;

	@Override
	public TableEntity createObject(DwgReader reader) {
		return reader.newTableEntity();
	}

	@Override
	public String getDxfName() {
		return "ACAD_TABLE";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getClassName() {
		return "AcDbTable";
	}

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final TableEntity table) {
		super.readBody(reader, context, table);

		if (reader.usesLayoutFormat()) {
			readLayout(reader, table);
		} else {
			readTableHeader(reader, table);
		}
	}

	/**
	 * Per-cell encoding: version, style handle, direction, grid sizes, one width per column and
	 * one height per row, then columnCount*rowCount cell records, then up to four optional
	 * table-wide override groups, each guarded by its own presence bool.
	 */
	private static void readTableHeader(final DwgReader reader, final TableEntity table) {
		final int version = DoubleUtil.toInt(reader.readShort());
		table.setTableVersion(version);

		// Every handle in this entity is read relative to this same base value, including handles
		// read inside nested helpers.
		final long parentHandle = table.getHandle().getValue();

		// A handle that does not resolve to a TableStyle is only logged; the table keeps whatever
		// style it had and reading continues.
		reader.readHandle(parentHandle, h -> {
			final TableStyle tableStyle = h.getObject(TableStyle.class);
			if (tableStyle == null) {
				Debug.debug("Not a TABLE_STYLE: %0!", h.getOwner());
				return;
			}
			table.setTableStyle(tableStyle);
		});

		table.setHorizontalDirection(reader.readVector());

		final int columnCount = reader.readInt();
		table.setColumnCount(columnCount);

		final int rowCount = reader.readInt();
		table.setRowCount(rowCount);

		// Widths and heights follow the counts directly, e.g. 3 columns and 2 rows give 3 width
		// doubles then 2 height doubles; a negative count makes readDoubles throw.
		final double[] columnWidths = readDoubles(reader, columnCount);
		table.setColumnWidths(columnWidths);

		final double[] rowHeights = readDoubles(reader, rowCount);
		table.setRowHeights(rowHeights);

		List<TableEntity.Cell> cells = new ArrayList<>();
		// The loop only counts records down from columnCount*rowCount, e.g. 4 columns by 5 rows
		// reads 20 cells; a product of zero reads no cells and stores an empty list.
		for (int i = columnCount * rowCount; i > 0; i--) {
			final TableEntity.Cell cell = new TableEntity.Cell();
			cells.add(cell);

			final short cellTypeValue = reader.readShort();
			final TableEntity.CellType cellType = TableEntity.CellType.of(cellTypeValue);
			// An unrecognised type stops the whole read, because the type decides which payload
			// follows and the stream could not be kept aligned without it.
			if (cellType == TableEntity.CellType.Unknown) {
				throw new UnexpectedGroupException("Unknown cell type!");
			}
			cell.setCellType(cellType);

			final byte sideValue = reader.readByte();
			// The single side byte is decoded into a set of grid sides by GridSide.of.
			final Iterables<TableEntity.GridSide> gridSides = TableEntity.GridSide.of(sideValue);
			cell.setGridSides(gridSides);

			final boolean autoFit = reader.readBool();
			cell.setAutoFit(autoFit);

			final boolean mergedCell = reader.readBool();
			cell.setMerged(mergedCell);

			final int bitFlags = reader.readInt();
			// Both values are read as ints but stored as shorts, so only the low 16 bits survive;
			// e.g. 0x00012345 is kept as 0x2345.
			cell.setBitFlags((short) bitFlags);

			final int mergeFlag = reader.readInt();
			cell.setMergeFlags((short) mergeFlag);

			final double numericValue = reader.readDouble();
			// The numeric value is present for every cell type, before any type-specific payload.
			cell.setNumericValue(numericValue);

			// The type-specific payload sits between the numeric value and the extra-data bool;
			// types other than Text and Block carry none.
			switch (cell.getCellType()) {
				case Text:
					// The text string is read only when readHandle returns 0 and the stream is
					// narrow; wide streams take the cell value from the typed value read after the
					// overrides instead.
					if (reader.readHandle(parentHandle, cell::setTextStyle) == 0 && !reader.isWide()) {
						// read text value
						final String text = reader.readString();
						cell.setText(text);
					}
					break;

				case Block:
					// Unlike the style lookups, a handle that does not resolve to a
					// BlockTableRecord is fatal here.
					reader.readHandle(parentHandle, h -> {
						final BlockTableRecord blockRecord = h.getObject(BlockTableRecord.class);
						if (blockRecord == null) {
							throw new UnexpectedGroupException(String.format("Not a BLOCK_RECORD: %s!", h.getOwner()));
						}
						cell.setBlock(blockRecord);
					});

					final double blockHeight = reader.readDouble();
					cell.setHeight(blockHeight);
					final boolean hasAttributes = reader.readBool();
					if (hasAttributes) {
						// A negative count makes the ArrayList constructor throw
						// IllegalArgumentException before any entry is read.
						final int countDefinitions = DoubleUtil.toInt(reader.readShort());
						final List<AttributeDefinition> definitions = new ArrayList<>(countDefinitions);
						for (int j = 0; j < countDefinitions; j++) {
							final AttributeDefinition definition = new AttributeDefinition();

							reader.readHandle(parentHandle, h -> {
								final de.torrino.ac.database.AttributeDefinition attDef = h.getObject(de.torrino.ac.database.AttributeDefinition.class);
								if (attDef == null) {
									Debug.debug("Not an ATTDEF: %0!", h.getOwner());
									return;
								}
								definition.setReference(attDef);
							});

							// Each entry holds a handle, a short that is read and dropped, then
							// the tag; the short must still be consumed to reach the tag.
							reader.readShort();

							final String tag = reader.readString();
							definition.setLabel(tag);

							definitions.add(definition);
						}
						// Contents are replaced only when attributes are present; otherwise the
						// cell keeps what it had.
						cell.setContents(definitions);
					}
					break;

				default:
					// no extra data present
					break;
			}

			// Optional block: a mask, a content grid-side byte, then one value per set flag in the
			// order of the checks below, which fixes the stream layout regardless of bit positions
			// in the mask.
			final boolean hasExtraData = reader.readBool();
			if (hasExtraData) {
				final int bitFlag = reader.readInt();
				final Iterables overrideFlags = TableEntity.CellOverride.ofMask(bitFlag);
				// The override properties object is created on demand, only for cells that carry
				// extra data.
				final TableEntity.CellProperties cellProperties = cell.ensureOverrides();

				final byte cellSide = reader.readByte();
				final Iterables<TableEntity.GridSide> contentSide = TableEntity.GridSide.of(cellSide);
				cell.setContentGridSides(contentSide);

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideCellAlignment)) {
					final short attachmentValue = reader.readShort();
					// Unknown attachment codes fall back to TopLeft instead of failing.
					final MTextEntity.Attachment attachment = MTextEntity.Attachment.fromCode(attachmentValue, MTextEntity.Attachment.TopLeft);
					cellProperties.setAlignment(attachment);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideBackgroundFill)) {
					cellProperties.setFillEnabled(reader.readBool());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideBackgroundColor)) {
					// Only the short index of each read color is kept.
					cellProperties.setBackgroundColor(reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideContentColor)) {
					cellProperties.setContentColor(reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideTextStyle)) {
					reader.readHandle(parentHandle, h -> {
						final TextStyleRecord styleEntry = h.getObject(TextStyleRecord.class);
						if (styleEntry == null) {
							Debug.debug("Not a STYLE: %0!", h.getOwner());
							return;
						}
						cellProperties.setTextStyle(styleEntry);
					});
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideTextHeight)) {
					final double textHeight = reader.readDouble();
					cellProperties.setTextHeight(textHeight);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideTopGridColor)) {
					cellProperties.setGridColor(TableEntity.GridSide.Top, reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideTopGridLineWeight)) {
					final short lineWeight = reader.readShort();
					cellProperties.setGridLineWeight(TableEntity.GridSide.Top, lineWeight);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideTopGridVisibility)) {
					// Visibility is stored in the stream as a short; any nonzero value counts as
					// visible.
					final boolean visible = reader.readShort() != 0;
					cellProperties.setGridVisibility(TableEntity.GridSide.Top, visible);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideRightGridColor)) {
					cellProperties.setGridColor(TableEntity.GridSide.Right, reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideRightGridLineWeight)) {
					final short lineWeight = reader.readShort();
					cellProperties.setGridLineWeight(TableEntity.GridSide.Right, lineWeight);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideRightGridVisibility)) {
					final boolean visible = reader.readShort() != 0;
					cellProperties.setGridVisibility(TableEntity.GridSide.Right, visible);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideBottomGridColor)) {
					cellProperties.setGridColor(TableEntity.GridSide.Bottom, reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideBottomGridLineWeight)) {
					final short lineWeight = reader.readShort();
					cellProperties.setGridLineWeight(TableEntity.GridSide.Bottom, lineWeight);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideBottomGridVisibility)) {
					final boolean visible = reader.readShort() != 0;
					cellProperties.setGridVisibility(TableEntity.GridSide.Bottom, visible);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideLeftGridColor)) {
					cellProperties.setGridColor(TableEntity.GridSide.Left, reader.readColor().getShortIndex());
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideLeftGridLineWeight)) {
					final short lineWeight = reader.readShort();
					cellProperties.setGridLineWeight(TableEntity.GridSide.Left, lineWeight);
				}

				if (overrideFlags.contains(TableEntity.CellOverride.OverrideLeftGridVisibility)) {
					final boolean visible = reader.readShort() != 0;
					cellProperties.setGridVisibility(TableEntity.GridSide.Left, visible);
				}
			}

			// Wide streams append an attribute count and a typed value to every cell, whatever its
			// cell type.
			if (reader.isWide()) {
				final int countData = reader.readInt();
				cell.setAttributeCount(countData);

				cell.setValue(readTableValue(reader, parentHandle));
			}
		}
		table.setCells(cells);

		final boolean hasTableOverrides = reader.readBool();
		if (hasTableOverrides) {
			final int overrideFlagBits = reader.readInt();
			// As with the cell mask, the order of the checks below, not the bit order, decides
			// which field is read next.
			final Iterables overrideFlags = TableEntity.TableOverrideFlag.of(overrideFlagBits);
			final TableEntity.TableOverrides overrides = table.getOverrides();

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleSuppressed)) {
				overrides.setShowTitle(reader.readBool());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderSuppressed)) {
				// no value read
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideFlowDirection)) {
				// Any nonzero short selects Upwards; only 0 selects Downwards.
				final TableEntity.FlowDirection flowDirection = (reader.readShort() != 0) ? TableEntity.FlowDirection.Upwards : TableEntity.FlowDirection.Downwards;
				overrides.setFlowDirection(flowDirection);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHorizontalCellMargin)) {
				final double horizontalCellMargin = reader.readDouble();
				overrides.setHorizontalCellMargin(horizontalCellMargin);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideVerticalCellMargin)) {
				final double verticalCellMargin = reader.readDouble();
				overrides.setVerticalCellMargin(verticalCellMargin);
			}

			// Colors, no-fill flags and fill colors each come as three fields in Title, Header,
			// Data order, each present only when its own flag is set.
			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowColor)) {
				overrides.setRowTypeShort(TableEntity.RowType.Title, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowColor)) {
				overrides.setRowTypeShort(TableEntity.RowType.Header, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowColor)) {
				overrides.setRowTypeShort(TableEntity.RowType.Data, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowNoFill)) {
				overrides.setRowTypeFlag(TableEntity.RowType.Title, reader.readBool());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowNoFill)) {
				overrides.setRowTypeFlag(TableEntity.RowType.Header, reader.readBool());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowNoFill)) {
				overrides.setRowTypeFlag(TableEntity.RowType.Data, reader.readBool());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowFillColor)) {
				overrides.setRowTypeAltShort(TableEntity.RowType.Title, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowFillColor)) {
				overrides.setRowTypeAltShort(TableEntity.RowType.Header, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowFillColor)) {
				overrides.setRowTypeAltShort(TableEntity.RowType.Data, reader.readColor().getShortIndex());
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowAlignment)) {
				final short attachmentValue = reader.readShort();
				// Defaults differ by row type: an unknown code maps to TopCenter for the title but
				// to MiddleCenter for header and data rows.
				final MTextEntity.Attachment titleAttachment = MTextEntity.Attachment.fromCode(attachmentValue, MTextEntity.Attachment.TopCenter);
				overrides.setRowTypeAlignment(TableEntity.RowType.Title, titleAttachment);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowAlignment)) {
				final short attachmentValue = reader.readShort();
				final MTextEntity.Attachment headerAttachment = MTextEntity.Attachment.fromCode(attachmentValue, MTextEntity.Attachment.MiddleCenter);
				overrides.setRowTypeAlignment(TableEntity.RowType.Header, headerAttachment);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowAlignment)) {
				final short attachmentValue = reader.readShort();
				final MTextEntity.Attachment dataAttachment = MTextEntity.Attachment.fromCode(attachmentValue, MTextEntity.Attachment.MiddleCenter);
				overrides.setRowTypeAlignment(TableEntity.RowType.Data, dataAttachment);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowTextStyle)) {
				// A handle that is not a STYLE is logged and leaves that row's text style unset;
				// the handle is still consumed by readHandle.
				reader.readHandle(parentHandle, h -> {
					final TextStyleRecord styleEntry = h.getObject(TextStyleRecord.class);
					if (styleEntry == null) {
						Debug.debug("Not a STYLE:%0!", h.getOwner());
						return;
					}
					overrides.setRowTypeTextStyle(TableEntity.RowType.Title, styleEntry);
				});
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowTextStyle)) {
				reader.readHandle(parentHandle, h -> {
					final TextStyleRecord styleEntry = h.getObject(TextStyleRecord.class);
					if (styleEntry == null) {
						Debug.debug("Not a STYLE:%0!", h.getOwner());
						return;
					}
					overrides.setRowTypeTextStyle(TableEntity.RowType.Header, styleEntry);
				});
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowTextStyle)) {
				reader.readHandle(parentHandle, h -> {
					final TextStyleRecord styleEntry = h.getObject(TextStyleRecord.class);
					if (styleEntry == null) {
						Debug.debug("Not a STYLE:%0!", h.getOwner());
						return;
					}
					overrides.setRowTypeTextStyle(TableEntity.RowType.Data, styleEntry);
				});
			}

			// Row heights close the table-wide group, again in Title, Header, Data order.
			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideTitleRowHeight)) {
				final double titleRowHeight = reader.readDouble();
				overrides.setRowTypeHeight(TableEntity.RowType.Title, titleRowHeight);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideHeaderRowHeight)) {
				final double headerRowHeight = reader.readDouble();
				overrides.setRowTypeHeight(TableEntity.RowType.Header, headerRowHeight);
			}

			if (overrideFlags.contains(TableEntity.TableOverrideFlag.OverrideDataRowHeight)) {
				final double dataRowHeight = reader.readDouble();
				overrides.setRowTypeHeight(TableEntity.RowType.Data, dataRowHeight);
			}
		}

		// The next three groups share one pattern: a presence bool, a mask decoded by
		// TableOverride.of, then one value per set flag in the order of TableOverride.values(), so
		// the enum's declaration order defines the stream order.
		final boolean contentColorPresent = reader.readBool();
		if (contentColorPresent) {
			final int contentColorFlagBits = reader.readInt();
			final Iterables overrideFlags = TableEntity.TableOverride.of(contentColorFlagBits);
			final TableEntity.TableOverrides overrides = table.getOverrides();

			for (final TableEntity.TableOverride flag : TableEntity.TableOverride.values()) {
				if (overrideFlags.contains(flag)) {
					// This group stores color short indexes through setValue.
					flag.setValue(overrides, reader.readColor().getShortIndex());
				}
			}
		}

		final boolean cellOverridesPresent = reader.readBool();
		if (cellOverridesPresent) {
			final int cellOverrideFlagBits = reader.readInt();
			final Iterables overrideFlags = TableEntity.TableOverride.of(cellOverrideFlagBits);
			final TableEntity.TableOverrides overrides = table.getOverrides();

			for (final TableEntity.TableOverride flag : TableEntity.TableOverride.values()) {
				if (overrideFlags.contains(flag)) {
					final short value = reader.readShort();
					// This group stores raw shorts through setShortValue.
					flag.setShortValue(overrides, value);
				}
			}
		}

		final boolean cellFlagOverridesPresent = reader.readBool();
		if (cellFlagOverridesPresent) {
			final int cellFlagOverrideFlagBits = reader.readInt();
			final Iterables overrideFlags = TableEntity.TableOverride.of(cellFlagOverrideFlagBits);
			final TableEntity.TableOverrides overrides = table.getOverrides();

			for (final TableEntity.TableOverride flag : TableEntity.TableOverride.values()) {
				if (overrideFlags.contains(flag)) {
					final short value = reader.readShort();
					// This group turns each short into a flag; any nonzero value becomes true.
					flag.setFlag(overrides, value != 0);
				}
			}
		}
	}

	/**
	 * Newer encoding: a few leading fields that are read and dropped, the table contents, a short,
	 * the direction vector, optional break settings, then a list of markers.
	 */
	private static void readLayout(final DwgReader reader, final TableEntity table) {
		final long parentHandle = table.getHandle().getValue();

		// values read but not used
		reader.readByte();
		// Each of these reads only advances the stream; removing one would shift every later
		// field.
		reader.skipHandle(parentHandle);

		reader.readInt();

		// The field after the int is an int when the stream has an extended header and a bool
		// otherwise, so its width depends on hasExtendedHeader.
		if (reader.hasExtendedHeader()) {
			reader.readInt();
		} else {
			reader.readBool();
		}

		final TableLayout layout = table.getLayout();
		// Contents precede the direction vector in the stream, so they have to be read before it.
		readTableContents(reader, layout.getDocument(), parentHandle);

		reader.readShort();

		table.setHorizontalDirection(reader.readVector());

		final int settingsFlag = reader.readInt();
		// A zero flag means the whole settings group is absent and the layout settings keep their
		// previous values.
		if (settingsFlag != 0) {
			final TableSettings settings = layout.getSettings();

			final int tableFlags = reader.readInt();
			settings.setBreakFlags(TableFlag.fromValue(tableFlags));

			final int labelDirection = reader.readInt();
			settings.setLabelType(LabelDirection.fromValue(labelDirection));

			final double indent = reader.readDouble();
			settings.setIndent(indent);

			final int columnCount = reader.readInt();
			settings.setColumns(columnCount);

			final int rowCount = reader.readInt();
			settings.setRows(rowCount);

			final int tabCount = reader.readInt();
			// Each tab stop is a 3D point, a rotation double and a kind int, appended in stream
			// order.
			for (int i = 0; i < tabCount; i++) {
				final Point3 position = reader.readPoint3D();
				final double rotation = reader.readDouble();
				final int kind = reader.readInt();
				settings.getTabStops().add(new TabStop(position, rotation, kind));
			}
		}

		final int markerCount = reader.readInt();
		// The marker count is always present; 0 means no markers follow.
		for (int i = 0; i < markerCount; i++) {
			final Point3 position = reader.readPoint3D();
			final int row = reader.readInt();
			final int column = reader.readInt();
			layout.getEntries().add(new Marker(position, row, column));
		}
	}

	/**
	 * Reads the name, a data string, the columns, the rows, field handles, a table-wide cell
	 * style, cell ranges and one trailing handle, in that order.
	 */
	static void readTableContents(final DwgReader reader, final TableContents contents, final long parentHandle) {
		contents.setName(reader.readString());
		contents.setData(reader.readString());

		final int columnCount = reader.readInt();
		for (int col = 0; col < columnCount; col++) {
			final TableColumn column = new TableColumn();
			contents.addColumn(column);

			// Each column record is a name, custom data, a cell style, then an index int and the
			// width double.
			final LinkedTableColumn columnData = column.getLinkedData();

			final String name = reader.readString();
			columnData.setName(name);

			final CustomData bodyContent = columnData.getBody();
			readCustomData(reader, bodyContent, parentHandle);

			final TableFormat columnStyle = column.getFormattedData().getTableFormat();
			// readCellStyle throws if this column's format already carries a different kind from
			// the one read.
			readCellStyle(parentHandle, reader, columnStyle);

			final ColumnMetrics cellMetrics = column.getTableData();
			final int columnCellFlag = reader.readInt();
			cellMetrics.setIndex(columnCellFlag);
			final double columnWidth = reader.readDouble();
			cellMetrics.setWidth(columnWidth);
		}

		final int rowCount = reader.readInt();
		for (int row = 0; row < rowCount; row++) {
			final RowData rowData = new RowData();
			contents.addRow(rowData);

			final LinkedTableRow linkedTableRow = rowData.getLinkedRow();
			// Each row carries its own cell count, so a row's length is not checked against the
			// column count.
			final int countCells = reader.readInt();
			for (int i = 0; i < countCells; i++) {
				final TableCell tableCell = new TableCell();
				linkedTableRow.getCells().add(tableCell);
				readTableCell(parentHandle, reader, tableCell);
			}

			// The row trailer mirrors the column record: custom data, cell style, index int, then
			// the height.
			final CustomData rowContents = linkedTableRow.getBody();
			readCustomData(reader, rowContents, parentHandle);

			final TableFormat rowStyle = rowData.getFormattedRow().getTableFormat();
			readCellStyle(parentHandle, reader, rowStyle);

			final RowMetrics metrics = rowData.getTableRow();
			final int rowCellFlag = reader.readInt();
			metrics.setIndex(rowCellFlag);
			final double rowHeight = reader.readDouble();
			metrics.setHeight(rowHeight);
		}

		final int countEntities = reader.readInt();
		for (int i = 0; i < countEntities; i++) {
			// Each handle goes straight to addFieldHandle without a type check.
			reader.readHandle(parentHandle, contents::addFieldHandle);
		}

		readCellStyle(parentHandle, reader, contents.getFormat());

		final int countSides = reader.readInt();
		// Each range is four ints, read in top, left, bottom, right order.
		for (int i = 0; i < countSides; i++) {
			final int top = reader.readInt();
			final int left = reader.readInt();
			final int bottom = reader.readInt();
			final int right = reader.readInt();
			contents.getCellRanges().add(new CellRange(top, left, bottom, right));
		}

		reader.readHandle(parentHandle, h -> contents.addRow(h.getOwner()));
	}

	/**
	 * Cell record: protection int, label, custom data, an optional span format, content items each
	 * with attribute definitions and an optional format override, then the cell style and the
	 * per-cell state.
	 */
	private static void readTableCell(final long parentHandle, final DwgReader reader, final TableCell tableCell) {
		final LinkedTableCell linkedData = tableCell.getLinkedData();

		final int protection = reader.readInt();
		linkedData.setBorders(CellProtection.fromInt(protection));

		final String label = reader.readString();
		linkedData.setLabel(label);

		final CustomData cellContents = linkedData.getBody();
		readCustomData(reader, cellContents, parentHandle);

		final int cellFormatPresent = reader.readInt();
		// Any nonzero int means a span format follows; zero means none is present and
		// setCellFormat is not called.
		if (cellFormatPresent != 0) {
			final CellSpanFormat cellFormat = readCellFormat(reader, parentHandle);
			linkedData.setCellFormat(cellFormat);
		}

		final int countItems = reader.readInt();
		for (int i = 0; i < countItems; i++) {
			// readCellContent throws when no content-type flag is set, which aborts the whole
			// table read.
			final CellContent<?> cellContent = readCellContent(parentHandle, reader);
			linkedData.getItems().add(cellContent);

			final int countDefinitions = reader.readInt();
			if (countDefinitions > 0) {
				for (int j = 0; j < countDefinitions; j++) {
					final AttributeDefinition definition = new AttributeDefinition();
					cellContent.addItem(definition);

					reader.readHandle(parentHandle, h -> {
						final de.torrino.ac.database.AttributeDefinition attDef = h.getObject(de.torrino.ac.database.AttributeDefinition.class);
						if (attDef == null) {
							Debug.debug("Not an ATTDEF: %0!", h.getOwner());
							return;
						}
						definition.setReference(attDef);
					});

					// Unlike the per-cell encoding, no short precedes the tag here, and an index
					// int follows it.
					final String tag = reader.readString();
					definition.setLabel(tag);

					final int flags = reader.readInt();
					definition.setIndex(flags);
				}
			}

			final int formatOverride = reader.readInt();
			// A nonzero int means a full format body follows and is read into the content's own
			// settings object.
			if (formatOverride != 0) {
				final CellFormat overrideFormat = cellContent.getSettings();
				readCellFormatBody(parentHandle, reader, overrideFormat);
			}
		}

		final TableFormat cellStyle = tableCell.getFormattedData().getTableFormat();
		readCellStyle(parentHandle, reader, cellStyle);

		final TableCellData cellState = tableCell.getTableData();
		readTableCellData(parentHandle, reader, cellState);
	}

	/*package*/ static CellSpanFormat readCellFormat(final DwgReader reader, final long parentHandle) {
		// A span format is one handle followed by column span, row span and alignment ints, in
		// that fixed order.
		final CellSpanFormat format = new CellSpanFormat();
		reader.readHandle(parentHandle, format::setMargin);
		final int columnSpan = reader.readInt();
		format.setColumnSpan(columnSpan);
		final int rowSpan = reader.readInt();
		format.setRowSpan(rowSpan);
		final int alignment = reader.readInt();
		format.setAlignment(alignment);
		return format;
	}

	/**
	 * State record: an index, then an optional style block whose last part depends on the wrap
	 * value read within it.
	 */
	private static void readTableCellData(final long parentHandle, final DwgReader reader, final TableCellData cellData) {
		final int cellIndex = reader.readInt();
		cellData.setIndex(cellIndex);

		final int styleOverride = reader.readInt();
		if (styleOverride != 0) {
			final CellStyleOverride cellStyle = cellData.getStyle();

			final int alignment = reader.readInt();
			cellStyle.setAlignment(alignment);

			final double spacing = reader.readDouble();
			cellStyle.setSpacing(spacing);

			final double indent = reader.readDouble();
			cellStyle.setIndent(indent);

			final int wrap = reader.readInt();
			cellStyle.setWrap(wrap);

			reader.readHandle(parentHandle, cellStyle::setMargin);

			// The test reads back the wrap stored a few lines above; the seven placement fields
			// follow only when it is nonzero.
			if (cellStyle.getWrap() != 0) {
				final Placement borders = cellStyle.getBorders();
				borders.setStart(reader.readVector());

				borders.setEnd(reader.readVector());

				final double width = reader.readDouble();
				borders.setWidth(width);

				final double height = reader.readDouble();
				borders.setHeight(height);

				final double x = reader.readDouble();
				borders.setX(x);

				final double y = reader.readDouble();
				borders.setY(y);

				final int mode = reader.readInt();
				borders.setMode(mode);
			}
		}
	}

	private static CellContent<?> readCellContent(long parentHandle, final DwgReader reader) {
		// cell content
		final int contentType = reader.readInt();
		// Flags are tested in the order Value, Field, Block and only the first match is read, e.g.
		// a mask with both Field and Block set reads just a field handle.
		final Iterables dataValues = ContentType.fromValue(contentType);

		if (dataValues.contains(ContentType.Value)) {
			final DataValue value = readTableValue(reader, parentHandle);
			return new ValueCellContent(value);
		} else if (dataValues.contains(ContentType.Field)) {
			FieldObject field = new FieldObject();
			reader.readHandle(parentHandle, field::setFieldHandle);
			return field;
		} else if (dataValues.contains(ContentType.Block)) {
			final BlockCellContent blockContent = new BlockCellContent();
			reader.readHandle(parentHandle, h -> {
				final BlockTableRecord blockRecord = h.getObject(BlockTableRecord.class);
				if (blockRecord == null) {
					Debug.debug("Not a BLOCK_RECORD: %0!", h.getOwner());
					return;
				}
				blockContent.setBlock(blockRecord);
			});
			return blockContent;
		}

		// With none of the three flags set the payload cannot be sized, so reading stops here.
		throw new UnexpectedGroupException("No cell content definition flags set!");
	}

	/*package*/ static void readCustomData(final DwgReader reader, final CustomData customData, final long parentHandle) {
		// Custom data is an index int followed by a count of key/value pairs; a repeated key keeps
		// the last value read because Map.put overwrites.
		final int customIndex = reader.readInt();
		customData.setIndex(customIndex);

		final int countItems = reader.readInt();

		final Map<String, DataValue> valueMap = customData.getDataMap().getEntries();
		for (int i = 0; i < countItems; i++) {
			final String key = reader.readString();
			final DataValue value = readTableValue(reader, parentHandle);
			valueMap.put(key, value);
		}
	}

	/**
	 * Fixed sequence of two override masks, a value type, a border, a name, an angle, a width, an
	 * anchor, a font style, a text-style handle and a ratio; every field is always read, and
	 * unknown codes map to defaults (Unknown, None, TopLeft) instead of failing.
	 */
	private static void readCellFormatBody(final long parentHandle, final DwgReader reader, final CellFormat cellFormat) {
		final int override = reader.readInt();
		cellFormat.setOverrides(CellOverride.fromInt(override));

		final int overrideAuto = reader.readInt();
		cellFormat.setScaleOverrides(AutoScaleOverride.fromInt(overrideAuto));

		final int dataType = reader.readInt();
		cellFormat.setAlignment(ValueType.fromCodeOrDefault(dataType, ValueType.Unknown));

		final int formatUnit = reader.readInt();
		cellFormat.setBorder(Border.fromInt(formatUnit, Border.None));

		cellFormat.setName(reader.readString());

		final double lengthUnit = reader.readDouble();
		// The double is taken as radians when building the Angle.
		cellFormat.setLengthUnit(Angle.fromRadians(lengthUnit));

		final double width = reader.readDouble();
		cellFormat.setWidth(width);

		final int anchor = reader.readInt();
		cellFormat.setAnchor(MTextEntity.Attachment.fromCode(anchor, MTextEntity.Attachment.TopLeft));

		cellFormat.setFontStyle(reader.readFontStyle());

		reader.readHandle(parentHandle, h -> {
			final TextStyleRecord styleEntry = h.getObject(TextStyleRecord.class);
			if (styleEntry == null) {
				Debug.debug("Not a STYLE: %0", h.getOwner());
				return;
			}
			cellFormat.setStyle(styleEntry);
		});

		final double ratio = reader.readDouble();
		cellFormat.setContentRatio(ratio);
	}

	static void readCellStyle(final long parentHandle, final DwgReader reader, final TableFormat cellStyle) {
		// The kind read must agree with the format's current kind: an Unknown kind adopts the read
		// one, any other mismatch throws.
		final int dataKindValue = reader.readInt();
		final TableDataKind formatType = TableDataKind.fromCode(dataKindValue);

		final TableDataKind dataKind = cellStyle.getKind();
		if (dataKind == TableDataKind.Unknown) {
			cellStyle.setKind(formatType);
		} else if (formatType != cellStyle.getKind()) {
			throw new UnexpectedGroupException(String.format("Unexpected cell style format: %s instead of %s!", formatType, cellStyle.getKind()));
		}

		final short cellOverridden = reader.readShort();
		// Zero means no formatting data follows and the style keeps its existing contents; nonzero
		// enables the format and reads the full block below.
		if (cellOverridden != 0) {
			cellStyle.setFormatEnabled(true);

			final int override = reader.readInt();
			cellStyle.setOverrides(CellOverride.fromInt(override));

			final int contentOverride = reader.readInt();
			cellStyle.setContentOverrides(CellOverride.fromInt(contentOverride));

			cellStyle.setFontStyle(reader.readFontStyle());

			final int columnLayout = reader.readInt();
			cellStyle.setBorderStyle(ColumnLayout.fromInt(columnLayout));

			final CellFormat cellFormat = cellStyle.getContentFormat();
			readCellFormatBody(parentHandle, reader, cellFormat);

			final short cellMargin = reader.readShort();
			// Margins are present only when this short is nonzero; the margin object is created on
			// demand.
			if (cellMargin != 0) {
				final CellMargin margin = cellStyle.ensureCellStyleMap();
				readCellMargins(reader, margin);
			}

			final int countLineTypes = reader.readInt();
			// Each border entry is an edge index, an override flag, a spacing code, a color read
			// with readFontStyle, a weight, a linetype handle, an enabled int and a scale double.
			for (int i = 0; i < countLineTypes; i++) {
				final int borderIndex = reader.readInt();
				final CellLineType lineType = new CellLineType(reader.getDocument(), TableEdge.fromInt(borderIndex));
				cellStyle.getCells().add(lineType);

				final int overrideFlag = reader.readInt();
				lineType.setGridStyle(OverrideFlag.fromValue(overrideFlag));

				final int lineSpacing = reader.readInt();
				lineType.setGridType(LineSpacing.fromValue(lineSpacing));

				lineType.setGridColor(reader.readFontStyle());

				final int lineFlag = reader.readInt();
				lineType.setGridLineWeight(lineFlag);

				reader.readHandle(parentHandle, h -> {
					final TextStyle lineStyle = h.getObject(TextStyle.class);
					if (lineStyle == null) {
						Debug.debug("Not an LTYPE: %0!", h.getOwner());
						return;
					}
					lineType.setLinetype(lineStyle);
				});

				final int enabled = reader.readInt();
				// Any nonzero int counts as enabled.
				lineType.setSnapToGrid(enabled != 0);

				final double scale = reader.readDouble();
				lineType.setGridSpacing(scale);
			}
		}
	}

	/**
	 * Six doubles read in left, top, right, bottom, header, footer order.
	 */
	private static void readCellMargins(final DwgReader reader, final CellMargin margin) {
		final double left = reader.readDouble();
		margin.setLeft(left);

		final double top = reader.readDouble();
		margin.setTop(top);

		final double right = reader.readDouble();
		margin.setRight(right);

		final double bottom = reader.readDouble();
		margin.setBottom(bottom);

		final double header = reader.readDouble();
		margin.setHeader(header);

		final double footer = reader.readDouble();
		margin.setFooter(footer);
	}

	/*package*/ static DataValue readTableValue(final DwgReader reader, final long parentHandle) {
		// value flags
		final Iterables dataFlags;
		// Narrow streams carry no flag word, so they use the empty flag set and always decode a
		// payload.
		if (reader.isWide()) {
			final int valueFlagBits = reader.readInt();
			dataFlags = ValueFlag.ofCode(valueFlagBits);
		} else {
			dataFlags = ValueFlag.emptySet;
		}

		// value type
		final ValueType dataType = ValueType.fromCode(reader.readInt());

		// create table value
		final DataValue value = new DataValue();

		// The Empty flag skips only the payload; the type int has already been consumed and the
		// wide trailer below is still read.
		if (!dataFlags.contains(ValueFlag.Empty)) {
			// not empty
			if (dataType == null) {
				// A null type is fatal only when a payload is expected; an empty value with an
				// unrecognised type code passes through.
				throw new UnexpectedGroupException("No valid table value type found!");
			}
			// Each case reads exactly its own payload; the default case reads nothing.
			switch (dataType) {
				case Unknown:
					// unknown
					int unknown = reader.readInt();
					// Unknown keeps the raw int together with its type.
					value.setTypeAndValue(dataType, unknown);
					break;

				case Long:
					final int longData = reader.readInt();
					value.setLong(longData);
					break;

				case Double:
					double doubleData = reader.readDouble();
					value.setDouble(doubleData);
					break;

				case String:
					String stringData = readTableString(reader);
					value.setString(stringData);
					break;

				case Date:
					Date date = readDate(reader);
					value.setDate(date);
					break;

				case Point2D:
					PlanePoint point2D = readPoint2DValue(reader);
					value.setPoint2D(point2D);
					break;

				case Point3D:
					Point3 point3D = readPoint3DValue(reader);
					value.setPoint3D(point3D);
					break;

				case ObjectId:
					reader.readHandle(parentHandle, value::setObjectId);
					break;

				case General:
					// read string
					stringData = readTableString(reader);
					value.setString(stringData);
					break;

				default:
					break;
			}
		}

		// Wide streams end every value with a unit code and two strings; an unrecognised unit code
		// is logged and the unit left unset, but both strings are still read.
		if (reader.isWide()) {
			final int unitTypeCode = reader.readInt();
			final UnitType unitType = UnitType.fromIndex(unitTypeCode);
			if (unitType != null) {
				value.setUnit(unitType);
			} else {
				// handle unknown/empty type
				Debug.debug("Unknown unit type: " + unitTypeCode);
			}

			final String format = reader.readString();
			value.setTag(format);

			final String description = reader.readString();
			value.setLabel(description);
		}

		return value;
	}

	private static String readTableString(final DwgReader reader) {
		// The length counts bytes in both encodings.
		final int stringLength = reader.readInt();
		if (reader.isWide()) {
			// UTF-16
			StringBuilder builder = new StringBuilder();
			// Two bytes per character, rounding up for odd lengths: a length of 10 reads 5 chars,
			// a length of 7 reads 4 (i = 0, 2, 4, 6).
			for (int i = 0; i < stringLength; i += 2) {
				builder.append((char) reader.readChar());
			}
			String value = builder.toString();
			// cut at the first null char
			int nullPos = value.indexOf('\0');
			// Everything from the first NUL onward is dropped, so a padded value keeps only the
			// characters before the padding.
			if (nullPos >= 0) {
				value = value.substring(0, nullPos);
			}
			return value;
		} else {
			// Exactly stringLength bytes are decoded with the reader's charset; a negative length
			// makes readRawBytes throw.
			final byte[] rawData = readRawBytes(reader, stringLength);
			return reader.getCharset().decode(rawData, 0, stringLength);
		}
	}

	/**
	 * Reads size bytes in chunks of at most READ_CHUNK_SIZE, e.g. 10000 reads 4096, 4096, then
	 * 1808; a size of 0 reads nothing and returns an empty array.
	 */
	private static byte[] readRawBytes(final DwgReader reader, final int size) {
		if (size < 0) {
			throw new UnexpectedGroupException("Invalid data size: " + size);
		}
		final ByteArrayOutputStream collected = new ByteArrayOutputStream(Math.min(size, READ_CHUNK_SIZE));
		int remaining = size;
		while (remaining > 0) {
			final byte[] chunk = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
			reader.readBytes(chunk);
			collected.write(chunk, 0, chunk.length);
			remaining -= chunk.length;
		}
		return collected.toByteArray();
	}

	private static double[] readDoubles(final DwgReader reader, final int count) {
		if (count < 0) {
			throw new UnexpectedGroupException("Invalid value count: " + count);
		}
		// Capacity starts at most 16 and doubles as needed, capped at count, so the returned array
		// is exactly count long; e.g. count 40 grows 16 to 32 to 40.
		double[] values = new double[Math.min(count, 16)];
		for (int i = 0; i < count; i++) {
			if (i == values.length) {
				// The long arithmetic keeps 2 * i from overflowing before the cap is applied.
				values = Arrays.copyOf(values, (int) Math.min((long) count, 2L * i));
			}
			values[i] = reader.readDouble();
		}
		return values;
	}

	private static PlanePoint readPoint2DValue(final DwgReader reader) {
		final int size = reader.readInt();
		// The size must be exactly two 8-byte doubles (16); any other size throws.
		if (size == 2 * 8) {
			return reader.readPoint2DData();
		}
		throw new UnexpectedGroupException("Unexpected size of 2D point: " + size);
	}

	private static Point3 readPoint3DValue(final DwgReader reader) {
		final int size = reader.readInt();
		// The size must be exactly three 8-byte doubles (24).
		if (size == 3 * 8) {
			return reader.readPoint3DData();
		}
		throw new UnexpectedGroupException("Unexpected size of 2D point: " + size);
	}

	private static Date readDate(final DwgReader reader) {
		final int size = reader.readInt();

		// The size must be positive; the raw bytes go to DateParser, and a null result becomes an
		// exception, so this method never returns null.
		if (size > 0) {
			final byte[] rawData = readRawBytes(reader, size);
			final Date date = DateParser.parse(rawData);
			if (date == null) {
				throw new UnexpectedGroupException("Unknown data value with size " + size);
			}
			return date;
		} else {
			throw new UnexpectedGroupException("Empty date value!");
		}
	}

}
