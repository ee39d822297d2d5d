/*
 * Builds and runs the main Swing window of a drawing viewer, with one tab per loaded document, an
 * empty-state preview panel and a status bar. Persistent options are static setting objects,
 * nested into SettingsGroups; allSettings lists what loadPrefs and savePrefs move to and from the
 * Preferences node, and viewSettingsSource exposes the viewing options to the tabs. Opening,
 * dropping, pasting and recent-file commands all end in loadFile, which hands the tab pane a fresh
 * loader configuration from createConfig. The constructor must import default preferences, load
 * settings, build the UI, then repair font directories; exit saves settings first. Errors from
 * actions, AWT events and background tasks go through onError into one guarded error dialog.
 */
package de.torrino.ac.swing;

import de.torrino.cad.BasicAcDrawingLoader;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.FontResolver;
import de.torrino.cad.LoadMode;
import de.torrino.cad.LoaderSettings;
import de.torrino.cad.RepairStrategy;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.fonts.FontSettings;
import de.torrino.ac.model.standard.ModelDefaults;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.swing.dialogs.PrintDefaults;
import de.torrino.ac.swing.dialogs.ReadErrorDialog;
import de.torrino.ac.view.ErrorListener;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.AnimatedLayerView;
import de.torrino.ac.view.standard.Painter;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.print.PrintDialog;
import de.torrino.ac.view.standard.print.ZeroMarginHelper;
import de.torrino.ac.view.swing.ByteFormat;
import de.torrino.ac.view.swing.StatusPanel;
import de.torrino.ac.view.swing.combined.PickResultsPanel;
import de.torrino.ac.view.swing.combined.TabbedViewPane;
import de.torrino.ac.view.swing.standard.FileChooserPreviews;
import de.torrino.ac.view.swing.standard.ViewPanel;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.ac.view.swing.standard.spatial.SpatialViewController;
import de.torrino.gimmicks.resources.IconConstants;
import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.gimmicks.swing.ImagePanel;
import de.torrino.gimmicks.swing.LocalizedAction;
import de.torrino.gimmicks.swing.MultiExtensionFileFilter;
import de.torrino.gimmicks.swing.PersistentFileChooser;
import de.torrino.i18n.HtmlEscaper;
import de.torrino.i18n.Messages;
import de.torrino.util.AwtErrorHandler;
import de.torrino.util.BackgroundTask;
import de.torrino.util.TextStreams;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.BooleanPreference;
import de.torrino.util.settings.swing.ChoiceValue;
import de.torrino.util.settings.swing.ColorPreference;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.FileValue;
import de.torrino.util.settings.swing.FontNameSetting;
import de.torrino.util.settings.swing.IntegerSetting;
import de.torrino.util.settings.swing.LongSetting;
import de.torrino.util.settings.swing.LookAndFeelSetting;
import de.torrino.util.settings.swing.PathListSetting;
import de.torrino.util.settings.swing.ProxySetting;
import de.torrino.util.settings.swing.RecentFilesSetting;
import de.torrino.util.settings.swing.SettingsDialog;
import de.torrino.util.settings.swing.SettingsGroup;
import de.torrino.util.swing.SwingUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;

import unnamed.WriteListener;
import unnamed.FileDropHandler;
import unnamed.Localizer;
import unnamed.LocalizedButton;
import unnamed.LocalizedMenu;
import unnamed.MainMenuBar;
import unnamed.LocalizedPopupMenu;
import unnamed.Transform;
import unnamed.MutablePoint;
import unnamed.EnumPreference;
import unnamed.IntPreference;
import unnamed.Persistable;
import unnamed.DirectoryPreference;
import unnamed.JvmInfo;
import unnamed.ListenableSetting;
import unnamed.LocalKey;
import unnamed.FileSetting;
import unnamed.FitRowTable;
import unnamed.Lists;
import unnamed.ComposableFunction;
import unnamed.Counter;
import unnamed.RefType;
import unnamed.PlainCounter;
import unnamed.AtomicCounter;
import unnamed.Bounds3D;

/**
 * A Frame-based DXF (and other) viewer.
 */
@SuppressWarnings("unchecked")
public class ViewerFrame extends ComponentBase
        implements ExportHost, DrawingContext, AppInfo, ErrorListener, AwtErrorHandler, RecentFilesSetting.Opener {
    /**
     * Read once from the "debug" property when the class loads. It adds the linked-filename and
     * screenshot entries and the whole Debug menu.
     */
    private static final boolean debugEnabled;
    /**
     * Read once from the "hidpi" property and on by default. It controls font scaling at startup,
     * saving the font offset in savePrefs, and the HiDPI submenu in the options menu.
     */
    private static final boolean hiDpiEnabled;

    static {

        // The bundle is registered here because static initializers run in textual order, so it is
        // in place before any of the static setting fields below are built.
        Messages.addBundle("de.torrino.ac.swing.CaffViewerResourceBundle");

        debugEnabled = ImageUtils.getBooleanProperty("debug", false);
        hiDpiEnabled = ImageUtils.getBooleanProperty("hidpi", true);
    }

    //
    //  Persistent settings
    //
    private static final IntegerSetting hiResDelta = new IntegerSetting("HI_RES_DELTA", "ppHiResDelta", Integer.MIN_VALUE);

    /**
     * Receives the load log, the progress colour for loads and saves, and image-write progress; it
     * also acts as the WriteListener for export actions. It holds the cursor coordinate component
     * and a side panel whose preferences are loaded in fixFontDirs and saved in savePrefs.
     */
    private final StatusPanel statusBar;
    /**
     * Each loaded path is added here unless the frame came from a URL. It supplies the
     * recent-files submenu and is handed to the empty-state preview panel.
     */
    private static final RecentFilesSetting recentFiles = new RecentFilesSetting("RECENT_FILES", "ppRecentFiles");
    /**
     * Position of the last approved filter in the chooser's choosable-filter list, written by
     * rememberFilter and read by configureChooser. Any out-of-range value, including the default
     * -1, makes configureChooser select the combined packed filter instead.
     */
    private static final IntegerSetting fileFilterIndex = new IntegerSetting("FILE_FILTER_NR", "ppFileFilterNr", -1);

    /**
     * True when the constructor got a base URL. In that case loadFile skips the recent-files and
     * load-directory updates, and createMenuBar leaves out the File menu.
     */
    private final boolean fromUrl;

    /**
     * Set on the status bar's progress display just before a document load (loadingColor) or an
     * image save (savingColor) starts.
     */
    private Color loadingColor = LIGHT_BLUE;
    private Color savingColor = DEFAULT_COLOR;

    /**
     * Holds one tab per document. Most actions work on its selected spatial state and do nothing,
     * or return null or false, when no tab is selected; its container events switch the card
     * layout and the enabled state of actions.
     */
    private final TabbedViewPane viewTabs;

    /**
     * Export actions, built in order: the image-save actions, then PDF, then PostScript, then any
     * optional plugin actions. All are disabled until a tab exists and appear in every Save
     * submenu.
     */
    private final Collection<Action> actions;
    /**
     * May be null; loadPrefs, savePrefs, exportPrefsTo and the preference parts of the constructor
     * and fixFontDirs all check for that before touching it.
     */
    private final Preferences prefs;

    /**
     * Set only by the test runners, so that showErrorDialog ends the process with status 1 instead
     * of just showing a dialog.
     */
    private boolean dieOnError = false;
    /**
     * Non-zero while an error dialog is on screen. Errors reported in that window of time get no
     * second dialog.
     */
    private final Counter errorGuard = new AtomicCounter();

    /**
     * Window bounds keys. They are persisted through allSettings; the main frame bounds are stored
     * in savePrefs and restored in the constructor.
     */
    private static final LocalKey mainFrameBounds = new LocalKey("MAIN_FRAME_BOUNDS");

    private static final LocalKey infoDialogBounds = new LocalKey("DIA_INFO_BOUNDS");
    private static final LocalKey settingsDialogBounds = new LocalKey("DIA_SETTINGS_BOUNDS");
    private static final LocalKey readErrorBounds = new LocalKey("DIA_READ_ERROR_BOUNDS");

    /**
     * Shared instance; the constructor adds a strong listener that refreshes the whole component
     * tree when its LAF_NAME property changes.
     */
    private static final LookAndFeelSetting lookAndFeel = LookAndFeelSetting.getInstance();

    //
    //  Viewing options
    //
    private static final BooleanPreference filePreview = new BooleanPreference("FILE_PREVIEW", "ppFilePreview", !ImageUtils.isWindows());
    /**
     * Multiplied by 1024L where it is used, so the default 20000 becomes a limit of 20,480,000 for
     * the preview panel and the file-chooser previews.
     */
    private static final IntegerSetting filePreviewMaxSize = new IntegerSetting("FILE_PREVIEW_MAX_SIZE", "ppFilePreviewMaxSize", 20000, 0, Integer.MAX_VALUE, 1000, true);

    /**
     * This flag and the next are read per document in loadFile, so changing them only affects
     * documents loaded afterwards.
     */
    private static final BooleanPreference layerWithColorBubbles = new BooleanPreference("LAYER_WITH_COLOR_BUBBLES", "ppLayerWithColorBubbles", true);
    private static final BooleanPreference layerWithColorValues = new BooleanPreference("LAYER_WITH_COLOR_VALUES", "ppLayerWithColorValues", false);
    private static final BooleanPreference csDisplayed = new BooleanPreference("View_DisplayingCoordinatesSystem", "ppCsOn", true);
    private static final BooleanPreference use3dViews = new BooleanPreference("USE_3D_VIEWS", "ppView3D", ModelDefaults.CREATE_3D_VIEWS);
    private static final BooleanPreference use3dViewports = new BooleanPreference("USE_3D_VPORTS", "ppVPort3D", ModelDefaults.CREATE_3D_VPORTS);
    /**
     * The default 72 * 3 / 2 evaluates to 108. It is read through
     * viewSettingsSource.getCircleSegments.
     */
    private static final IntegerSetting circleSegments = new IntegerSetting("CONVERT_CIRCLE_SEGMENTS", "ppCircleSegments", 72 * 3 / 2, 4, 65536, 4, false);
    private static final BooleanPreference usingLinestyles = new BooleanPreference("View_UsingLinestyles", "ppUsingLinestyles", true);
    private static final BooleanPreference usingLineWeight = new BooleanPreference("View_UsingLineWeight", "ppUsingLineWeight", true);
    private static final DoubleSetting modelLineWeightFactor = new DoubleSetting("View_ModelLineWeightFactor", "ppModelLineWeightFactor", 4.0d, 0.0, 20.0, 0.5);
    private static final BooleanPreference usingPointShapes = new BooleanPreference("View_UsingPointShapes", "ppUsingPointShapes", true);
    private static final BooleanPreference drawingProxyGraphics = new BooleanPreference("View_DrawingProxyGraphics", "ppDrawingProxyGraphics", true);
    private static final BooleanPreference createKeyboardCommands = new BooleanPreference("View_CreateKeyboardCommands", "ppCreateKeyboardActions", true);
    /**
     * The accuracy settings allow -14 to 1024 and the density setting allows 0 to 128, each with
     * default 0. They reach the views through the matching viewSettingsSource getters.
     */
    private static final IntegerSetting nurbsCurveAccuracy = new IntegerSetting("View_NurbsCurveAccuracy", "ppNurbsCurveAccuracy", 0, -14, 1024);
    private static final IntegerSetting nurbsSurfaceIsoLineDensity = new IntegerSetting("View_NurbsSurfaceIsoLineDensity", "ppNurbsSurfaceIsoLineDensity", 0, 0, 128);
    private static final IntegerSetting nurbsSurfaceIsoLineAccuracy = new IntegerSetting("View_NurbsSurfaceIsoLineAccuracy", "ppNurbsSurfaceIsoLineAccuracy", 0, -14, 1024);

    private static final BooleanPreference handlingInvisibility = new BooleanPreference("View_HandlingInvisibility", "ppHandlingInvisibility", true);
    private static final BooleanPreference pickingEnabled = new BooleanPreference("View_PickingEnabled", "ppEnablePicking", true);

    /**
     * This skip size and the text skip height below both default to 2.0, with no practical upper
     * bound beyond Double.MAX_VALUE.
     */
    private static final DoubleSetting drawableSkipSize = new DoubleSetting("View_SkipDrawSize", "ppDrawableSkipSize", 2.0d, 0.0, Double.MAX_VALUE, 0.1);
    private static final DoubleSetting textSkipHeight = new DoubleSetting("View_SkipTextHeight", "ppTextSkipHeight", 2.0d, 0.0, Double.MAX_VALUE, 0.1);
    private static final BooleanPreference ttfAntialiasing = new BooleanPreference("View_DrawHighQualityAntialiased", "ppTTFAntialising", true);

    //
    //  Font settings
    //

    private static final PathListSetting localFontDirs =
            new PathListSetting("DXF_SET_FAST_FONT_DIRS_",
                    "ppLocalFontDirs",
                    Collections.<String>emptyList(),
                    PathListSetting.Mode.DirectoriesOnly);

    /**
     * The default is a new list copied from the loader's candidate names, so later edits to this
     * setting do not write into LoaderSettings.VIEWER_INSTANCE.
     */
    private static final PathListSetting remoteFontDirs =
            new PathListSetting("DXF_SET_SLOW_FONT_DIRS_",
                    "ppRemoteFontDirs",
                    new ArrayList<>(LoaderSettings.VIEWER_INSTANCE.getCandidateNames()),
                    PathListSetting.Mode.DirectoriesOnly);

    /**
     * In fixFontDirs each entry is parsed with new URL and the whole array is added to the class
     * path. One entry that does not parse stops the batch, and the failure is only logged.
     */
    private static final PathListSetting additionalLibs =
            new PathListSetting("DXF_FRAME_ADDITIONAL_LIBS_",
                    "ppAdditionalLibs",
                    Collections.<String>emptyList(),
                    PathListSetting.Mode.FilesAndDirectories);

    /**
     * Fallback font names passed into every LoaderSettings built by createConfig, together with
     * the TTF-for-SHX flag below.
     */
    private static final FontNameSetting defaultFont = new FontNameSetting("DXF_DEFAULT_FONT", "ppDefaultFont", "simplex.shx");
    private static final FontNameSetting defaultBigFont = new FontNameSetting("DXF_DEFAULT_BIGFONT", "ppDefaultBigFont", "arial.ttf");

    private static final BooleanPreference allowTtfForShx = new BooleanPreference("ALLOW_TTF_FOR_SHX", "ppAllowTTF4SHX", true);

    //
    //  Directory settings
    //
    static final FileSetting loadDir = new DirectoryPreference("LOAD_DIR");
    /**
     * Exposed to export actions through getDirectory and getDialogSettings.
     */
    private static final FileSetting saveDir = new DirectoryPreference("SAVE_DIR");
    /**
     * Start directory for the Debug menu's view save and load dialogs.
     */
    private static final FileSetting viewSaveDir = new DirectoryPreference("VIEW_SAVE_DIR");
    /**
     * Start directory for exporting and importing preferences.
     */
    private static final FileSetting prefsSaveDir = new DirectoryPreference("PREFS_SAVE_DIR");

    //
    //  Coordinate system settings
    //
    private static final ColorPreference backgroundColor = new ColorPreference("View_BackgroundColor", "ppBgColor", ImageUtils.getColorProperty("dxfviewer.bgcolor", BLACK));
    /**
     * Returned by viewSettingsSource.isMonochrome and offered as a checkbox in the options menu.
     */
    private static final BooleanPreference monochrome = new BooleanPreference("View_Monochrome", "ppMonochrome", false);

    /**
     * Each IntPreference is one choice of csPosition below. getCoordinateSystemPosition passes on
     * the Integer value of whichever one is selected, with south-west as the default.
     */
    private static final IntPreference csSouthWest = new IntPreference("enCsSW", 5);
    private static final IntPreference csSouthEast = new IntPreference("enCsSE", 9);
    private static final IntPreference csNorthEast = new IntPreference("enCsNE", 10);
    private static final IntPreference csNorthWest = new IntPreference("enCsNW", 6);
    private static final ChoiceValue<Integer> csPosition =
            new ChoiceValue<>(csSouthWest, "View_CoordinatesSystemPosition", "ppCsPos", csSouthWest, csSouthEast, csNorthEast, csNorthWest);

    //
    //  Model draw settings
    //
    private static final EnumPreference<ReductionPolicy.LineWeightMode> drawNoReduce = new EnumPreference<>("enDrawNoReduce", ReductionPolicy.LineWeightMode.NO_REDUCE);
    /**
     * The three modes are offered as the choices of reducedDrawMode, whose default is the
     * dynamically reduced mode.
     */
    private static final EnumPreference<ReductionPolicy.LineWeightMode> drawStaticallyReduced = new EnumPreference<>("enDrawStaticallyReduced", ReductionPolicy.LineWeightMode.STATICALLY_REDUCED);
    private static final EnumPreference<ReductionPolicy.LineWeightMode> drawDynamicallyReduced = new EnumPreference<>("enDrawDynamicallyReduced", ReductionPolicy.LineWeightMode.DYNAMICALLY_REDUCED);
    private static final ChoiceValue<Enum<ReductionPolicy.LineWeightMode>> reducedDrawMode =
            new ChoiceValue<>(drawDynamicallyReduced, "View_ReducedDrawMode", "ppReducedDrawingMode", drawNoReduce, drawStaticallyReduced, drawDynamicallyReduced);

    /**
     * Defaults to the loader's user font directory, the same directory fixFontDirs treats as
     * already present in the font path.
     */
    private static final FileValue fontCacheDir = new FileValue("DXF_SET_FONT_CACHE_DIR", "ppFontCacheDir", LoaderSettings.VIEWER_INSTANCE.getUserFontDir());

    /**
     * Both reduction limits have a minimum of 1000 and a step of 1000. They reach the views
     * through viewSettingsSource.
     */
    private static final IntegerSetting maxStaticReducedLines = new IntegerSetting("View_MaxStaticReducedLines", "ppModelLines", 20000, 1000, Integer.MAX_VALUE, 1000);
    private static final IntegerSetting maxDynamicReducedObjects = new IntegerSetting("View_MaxDynamicReducedObjects", "ppModelObjects", 2000, 1000, Integer.MAX_VALUE, 1000);

    /**
     * Default taken from PrintDefaults.reduceLines, with the same minimum and step as the
     * reduction limits above.
     */
    private static final IntegerSetting previewLines = new IntegerSetting("PSOUT.PREVIEW.LINES", "ppPreviewLines", PrintDefaults.reduceLines, 1000, Integer.MAX_VALUE, 1000);

    /**
     * Choices are every ByteEncoding.ALL entry, labelled plainly. createConfig passes the selected
     * encoding to the loader.
     */
    private static final ChoiceValue<ByteEncoding> codePage = new ChoiceValue<>(ByteEncoding.DEFAULT, "DXF_SET_CODEPAGE", "ppCodePage", ChoiceValue.plainLabeler(), Lists.asList(ByteEncoding.ALL));

    //
    //  Setting groups
    //
    private static final SettingsGroup fontsGroup = new SettingsGroup("pgFonts", false,
            codePage,
            fontCacheDir,
            localFontDirs,
            remoteFontDirs,
            defaultFont,
            defaultBigFont,
            allowTtfForShx);

    /**
     * Listed in allGroup, so it is persisted and edited with the other settings.
     */
    private static final ProxySetting proxy = new ProxySetting("PROXY", "ppProxy");

    /**
     * Defaults to true only on Windows, like the opposite default of filePreview above.
     */
    private static final BooleanPreference invertWheel =
            new BooleanPreference("View_InvertWheel", "ppInvertWheel", ImageUtils.isWindows());

    /**
     * Default 500, range 0 to 120 000 in steps of 100. It is returned as the animation time limit
     * by viewSettingsSource.
     */
    private static final LongSetting maxAnimationTime =
            new LongSetting("View_MaxAnimationTime", "ppMaxAnimationDuration", 500L, 0L, 120_000L, 100L);

    //
    //  Check for Update
    //
    static final BooleanPreference checkUpdate = new BooleanPreference("CHECK_UPDATE", "ppCheckUpdate", false);
    /**
     * Package-visible, like checkUpdate, so other classes in this package can read them. Here they
     * only appear in updateGroup.
     */
    static final BooleanPreference autoUpdate = new BooleanPreference("AUTO_UPDATE", "ppAutoUpdate", false);

    //
    //  Error Recover
    //
    private static final BooleanPreference errorRecover = new BooleanPreference("ERROR_RECOVER", "ppErrorRecover", true);

    //
    //  Sub-Settings
    //
    private static final SettingsGroup layerSettingsGroup = new SettingsGroup("pgLayerSettings", false,
            layerWithColorBubbles,
            layerWithColorValues
    );

    /**
     * The entries of this group also appear in the listener table of viewSettingsSource, so the
     * views can react to changes made in the settings dialog.
     */
    private static final SettingsGroup viewMiscGroup = new SettingsGroup("pgViewMisc", false,
            use3dViews,
            use3dViewports,
            usingLinestyles,
            usingLineWeight,
            modelLineWeightFactor,
            usingPointShapes,
            handlingInvisibility,
            drawingProxyGraphics,
            pickingEnabled,
            invertWheel,
            createKeyboardCommands
    );

    private static final SettingsGroup viewColorsGroup = new SettingsGroup("pgViewColors", false,
            backgroundColor,
            monochrome
    );

    private static final SettingsGroup viewCsGroup = new SettingsGroup("pgViewCS", false,
            csDisplayed,
            csPosition
    );

    private static final SettingsGroup viewModelGroup = new SettingsGroup("pgViewModel", false,
            circleSegments,
            ttfAntialiasing,
            textSkipHeight,
            drawableSkipSize,
            reducedDrawMode,
            maxStaticReducedLines,
            maxDynamicReducedObjects,
            previewLines,
            maxAnimationTime,
            nurbsCurveAccuracy,
            nurbsSurfaceIsoLineDensity,
            nurbsSurfaceIsoLineAccuracy
    );

    /**
     * Nests the colour, coordinate-system and miscellaneous groups into one page of the settings
     * tree.
     */
    private static final SettingsGroup viewGroup = new SettingsGroup("pgView", false,
            viewColorsGroup,
            viewCsGroup,
            viewMiscGroup
    );

    private static final SettingsGroup updateGroup = new SettingsGroup("pgUpdate", false,
            checkUpdate,
            autoUpdate
    );

    private static final SettingsGroup miscGroup = new SettingsGroup("pgMisc", false,
            CaffViewer.restartOnExit,
            filePreview,
            filePreviewMaxSize,
            errorRecover
    );

    /**
     * Root of the settings tree. settingsAction builds its dialog from this group, and allSettings
     * includes it so that every nested setting is loaded and saved with it.
     */
    private static final SettingsGroup allGroup = new SettingsGroup("pgAll", true,
            viewModelGroup,
            viewGroup,
            fontsGroup,
            layerSettingsGroup,
            proxy,
            updateGroup,
            miscGroup
    );

    /**
     * Everything loadPrefs and savePrefs move, in this order. Tab-pane and status side-panel
     * preferences are handled separately, and a setting left out of this array and out of allGroup
     * is not persisted by this frame.
     */
    private static final Persistable[] allSettings = {
            recentFiles,
            allGroup,
            mainFrameBounds,
            infoDialogBounds,
            settingsDialogBounds,
            readErrorBounds,
            PersistentFileChooser.SETTINGS,
            PickResultsPanel.USER_SETTINGS_GROUP,
            loadDir,
            saveDir,
            viewSaveDir,
            prefsSaveDir,
            fileFilterIndex,
            lookAndFeel,
            hiResDelta
    };

    //
    //  Optional actions
    //
    private static final String[] optionalActions = {
            "de.torrino.ac.swing.optional.SVGSaveAction",
    };

    //
    //  ViewSettings
    //
    private static final ViewSettings viewSettingsSource = new ViewSettings() {

        // Used only to route listener registration by property name. Getters read the static
        // settings directly, so a setting left out of this array can still be read but gets no
        // listener through addListener.
        private final ListenableSetting[] settings = {
                ttfAntialiasing, textSkipHeight, drawableSkipSize, reducedDrawMode,
                maxStaticReducedLines, maxDynamicReducedObjects, csDisplayed, csPosition,
                backgroundColor, monochrome, usingLinestyles, use3dViews, use3dViewports, usingLineWeight,
                modelLineWeightFactor, usingPointShapes, pickingEnabled, invertWheel, maxAnimationTime,
                drawingProxyGraphics, handlingInvisibility, createKeyboardCommands
        };

        @Override
        public int getCircleSegments() {
            return circleSegments.getValue();
        }

        @Override
        public Color getBackgroundColor() {
            return backgroundColor.getColor();
        }

        @Override
        public boolean isMonochrome() {
            return monochrome.getValue();
        }

        @Override
        public boolean isCoordinateSystemDisplayed() {
            return csDisplayed.getValue();
        }

        @Override
        public int getCoordinateSystemPosition() {
            // Returns the Integer held by the selected IntPreference, so the result is always one
            // of the four values declared for csSouthWest to csNorthWest.
            return csPosition.getSelected().getValue();
        }

        @Override
        public ReductionPolicy.LineWeightMode getReducedDrawMode() {
            // The cast is needed because the ChoiceValue is typed on Enum of LineWeightMode, while
            // the interface returns the concrete enum.
            return (ReductionPolicy.LineWeightMode) reducedDrawMode.getSelected().getValue();
        }

        @Override
        public int getMaxStaticReducedLines() {
            return maxStaticReducedLines.getValue();
        }

        @Override
        public int getMaxDynamicReducedObjects() {
            return maxDynamicReducedObjects.getValue();
        }

        @Override
        public double getDrawableSkipSize() {
            return drawableSkipSize.getValue();
        }

        @Override
        public double getTextSkipHeight() {
            return textSkipHeight.getValue();
        }

        @Override
        public boolean isUsingLinestyles() {
            return usingLinestyles.getValue();
        }

        @Override
        public boolean isUsingLineWeight() {
            return usingLineWeight.getValue();
        }

        @Override
        public double getLineWeightFactor() {
            return modelLineWeightFactor.getValue();
        }

        @Override
        public boolean isUsingPointShapes() {
            return usingPointShapes.getValue();
        }

        @Override
        public boolean isPickingEnabled() {
            return pickingEnabled.getValue();
        }

        @Override
        public boolean isWheelInverted() {
            return invertWheel.getValue();
        }

        @Override
        public long getAnimationTimeLimit() {
            return maxAnimationTime.getValue();
        }

        @Override
        public boolean isUse3dViews() {
            return use3dViews.getValue();
        }

        @Override
        public boolean isUse3dViewports() {
            return use3dViewports.getValue();
        }

        @Override
        public boolean isDrawingProxyGraphics() {
            return drawingProxyGraphics.getValue();
        }

        @Override
        public boolean isHandlingInvisibility() {
            return handlingInvisibility.getValue();
        }

        @Override
        public boolean isCreateKeyboardCommands() {
            return createKeyboardCommands.getValue();
        }

        @Override
        public int getNurbsCurveAccuracy() {
            return nurbsCurveAccuracy.getValue();
        }

        @Override
        public int getNurbsSurfaceIsoLineDensity() {
            return nurbsSurfaceIsoLineDensity.getValue();
        }

        @Override
        public int getNurbsSurfaceIsoLineAccuracy() {
            return nurbsSurfaceIsoLineAccuracy.getValue();
        }

        @Override
        public void addListener(String name, PropertyChangeListener pcl, boolean strong) {
            // Every setting whose property name equals name gets the listener. A name that matches
            // nothing registers nothing and throws nothing; a null name throws
            // NullPointerException at equals.
            for (int i = settings.length - 1; i >= 0; --i) {
                if (name.equals(settings[i].getPropertyName())) {
                    // The strong flag picks between the strong and the plain listener list of the
                    // setting, and removeListener below must be called with the same flag to find
                    // the listener again.
                    if (strong) {
                        settings[i].addStrongListener(pcl);
                    }
                    else {
                        settings[i].addListener(pcl);
                    }
                }
            }
        }

        @Override
        public void removeListener(String name, PropertyChangeListener pcl, boolean strong) {
            for (int i = settings.length - 1; i >= 0; --i) {
                if (name.equals(settings[i].getPropertyName())) {
                    if (strong) {
                        settings[i].removeStrongListener(pcl);
                    }
                    else {
                        settings[i].removeListener(pcl);
                    }
                }
            }
        }
    };

    /**
     * Chosen once at class load from the "dxf.read.all" property and passed into every
     * LoaderSettings built by createConfig.
     */
    private static final DrawingOptions.ReadMode dxfReadMode =
            ImageUtils.getBooleanProperty("dxf.read.all", false) ? DrawingOptions.ReadMode.ReadForWriting : DrawingOptions.ReadMode.ReadForViewing;

    //
    //  Actions
    //
    void openFile() {
        // The chooser starts in loadDir, and configureChooser adds the drawing filters, restores
        // the last filter and may install previews.
        PersistentFileChooser chooser = new PersistentFileChooser(loadDir);
        chooser.setDialogTitle(Messages.get("diaOpenFile"));
        configureChooser(chooser);
        {
            chooser.setMultiSelectionEnabled(true);
        }
        if (chooser.showOpenDialog(ViewerFrame.this) == JFileChooser.APPROVE_OPTION) {
            // Selected files are read only when the chooser reports a current directory. Each file
            // then goes through loadFile, which opens its own tab and updates the recent files.
            if (chooser.getCurrentDirectory() != null) {
                File[] files = chooser.getSelectedFiles();
                if (files != null) {
                    for (File file: files) {
                        loadFile(file.getPath());
                    }
                }
            }
            // Runs only after an approved dialog, so cancelling leaves the stored filter index
            // unchanged.
            rememberFilter(chooser);
        }
    }

    private final Action openAction = new LocalizedAction("miOpen") {
        public void actionPerformed(ActionEvent e) {
            openFile();
        }
    };

    /**
     * Same flow as openFile, but with a different title and true as the second loadFile argument.
     * It stays disabled until at least one tab is open.
     */
    private final Action addAction = new LocalizedAction("miAdd") {
        public void actionPerformed(ActionEvent e) {
            PersistentFileChooser chooser = new PersistentFileChooser(loadDir);
            chooser.setDialogTitle(Messages.get("diaAddFile"));
            chooser.setMultiSelectionEnabled(true);
            configureChooser(chooser);
            if (chooser.showOpenDialog(ViewerFrame.this) == JFileChooser.APPROVE_OPTION) {
                if (chooser.getCurrentDirectory() != null) {
                    File[] files = chooser.getSelectedFiles();
                    if (files != null) {
                        for (File file : files) {
                            loadFile(file.getPath(), true);
                        }
                    }
                }
                rememberFilter(chooser);
            }
        }
    };

    private final Action closeAction = new LocalizedAction("miClose") {
        public void actionPerformed(ActionEvent e) {
            // The three close actions delegate to the tab pane. The container listener in the
            // constructor then updates the enabled states and the card shown.
            viewTabs.closeCurrentTab();
        }
    };

    private final Action closeOthersAction = new LocalizedAction("miCloseAllButActive") {
        public void actionPerformed(ActionEvent e) {
            viewTabs.closeOtherTabs();
        }
    };

    private final Action closeAllAction = new LocalizedAction("miCloseAll") {
        public void actionPerformed(ActionEvent e) {
            viewTabs.closeAllTabs();
        }
    };

    private final Action printAction = new LocalizedAction("miPrint") {
        @Override
        public void actionPerformed(ActionEvent e) {
            printView();
        }
    };

    /**
     * This action loads the files or file names found on the clipboard.
     */
    private final Action pasteAction = new LocalizedAction("miPaste") {
        // Instance initializers run in textual order, so this field is set before the block below
        // calls refreshEnabled.
        private final Clipboard clipboard = getToolkit().getSystemClipboard();

        {
            // The flavor listener keeps the enabled state in step with the clipboard content while
            // the frame is running.
            clipboard.addFlavorListener(e -> refreshEnabled());
            refreshEnabled();
        }

        private void refreshEnabled() {
            setEnabled(
                    clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor) ||
                    clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A file list is preferred over text. Each file is resolved against the home
                // directory when needed and loaded by its canonical path.
                if (clipboard.isDataFlavorAvailable(DataFlavor.javaFileListFlavor)) {
                    List<File> files = (List<File>) clipboard.getData(DataFlavor.javaFileListFlavor);
                    if (files != null) {
                        for (File file : files) {
                            file = resolveFile(file);
                            loadFile(file.getCanonicalPath());
                        }
                    }
                } else if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                    String pathname = (String) clipboard.getData(DataFlavor.stringFlavor);
                    // Text is used only when it is non-empty and holds no newline, so multi-line
                    // clipboard text is ignored rather than treated as several paths.
                    if (pathname != null && !pathname.isEmpty() && !pathname.contains("\n")) {
                        pathname = resolvePath(pathname);
                        loadFile(pathname);
                    }
                }
            }
            catch (UnsupportedFlavorException | IOException ex) {
                // Both a flavor that disappears between the check and the read, and a path that
                // cannot be made canonical, end in the shared error dialog.
                onError(ex);
            }
        }

        // Only a relative name that does not exist is retried under the user's home directory. For
        // example, a missing "plans/a.dxf" becomes home/plans/a.dxf if that file exists; otherwise
        // the same File object is returned unchanged.
        private File resolveFile(File file) {
            if (!file.exists() && !file.isAbsolute()) {
                try {
                    File deFile = new File(System.getProperty("user.home")).toPath().resolve(file.toPath()).toFile();
                    if (deFile.exists()) {
                        return deFile;
                    }
                } catch (SecurityException e) {
                    Debug.warn(e);
                }
            }
            return file;
        }

        // Changes the foreign separator to the platform one before resolving. For example, on
        // Windows "plans/a.dxf" is tried as "plans\a.dxf".
        private String resolvePath(String pathname) {
            String separator;
            String otherSeparator;
            if (ImageUtils.isWindows()) {
                separator = "\\";
                otherSeparator = "/";
            } else {
                separator = "/";
                otherSeparator = "\\";
            }
            String inPath = pathname.replace(otherSeparator, separator);
            File in = new File(inPath);
            File out = resolveFile(in);
            // Identity comparison: resolveFile returns its argument unless the home-directory
            // candidate exists. Only then is the path replaced; otherwise the original string is
            // returned with its separators as they were.
            if (in != out) {
                pathname = out.getPath();
            }
            return pathname;
        }
    };

    private final Action copyFilenameAction = new LocalizedAction("miCopyFilename") {
        public void actionPerformed(ActionEvent e) {
            // Failure means there was no selected file or the clipboard write failed. A beep is
            // the only feedback here, and a failing beep is only logged.
            if (!copyFilename()) {
                try {
                    Toolkit.getDefaultToolkit().beep();
                } catch (Throwable ex) {
                    Debug.warn("No beep: %0", ex);
                }
            }
        }
    };

    private final Action copyLinkedFilenameAction = new LocalizedAction("miCopyLinkedFilename") {
        public void actionPerformed(ActionEvent e) {
            if (!copyLinkedFilename()) {
                try {
                    Toolkit.getDefaultToolkit().beep();
                } catch (Throwable ex) {
                    Debug.warn("No beep: %0", ex);
                }
            }
        }
    };

    private final Action copyViewAction = new LocalizedAction("miCopyView") {
        public void actionPerformed(ActionEvent e) {
            if (!copyView()) {
                try {
                    Toolkit.getDefaultToolkit().beep();
                } catch (Throwable ex) {
                    Debug.warn("No beep: %0", ex);
                }
            }
        }
    };

    private final Action screenshotAction = new LocalizedAction("miScreenshot") {
        public void actionPerformed(ActionEvent e) {
            // The capture is queued twice, so that events already waiting, such as repaints after
            // the menu closes, run before copyScreenshot takes the picture.
            SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(ViewerFrame.this::copyScreenshot));
        }
    };

    private final Action exitAction = new LocalizedAction("miExit") {
        public void actionPerformed(ActionEvent e) {
            // Goes through exit, which saves the preferences before ending the process with status
            // 0.
            exit(0);
        }
    };

    private final Action settingsAction = new LocalizedAction("miSettings") {
        public void actionPerformed(ActionEvent e) {
            // The event source is cast to JComponent and used as the dialog's parent, so this
            // action must be triggered from a Swing component such as a menu item.
            new SettingsDialog((JComponent)e.getSource(),
                    Messages.get("diaSettings"),
                    settingsDialogBounds,
                    allGroup.createSetting(Messages.getLocale())
                ).setVisible(true);
        }
    };

    private final Action aboutAction = new LocalizedAction("miAbout") {
        public void actionPerformed(ActionEvent e) {
            // The dialog has up to three tabs: the rendered icon, the licence HTML with clickable
            // links, and a sorted table of Java system properties.
            JTabbedPane tabs = new JTabbedPane();
            ImagePanel title = new ImagePanel(ViewerFrame.this.icon);
            tabs.addTab(Messages.get("tabAboutViewer"), title);
            {
                JEditorPane editor = new JEditorPane(
                    "text/html",
                    Messages.get("aboutLicenses"));
                // HONOR_DISPLAY_PROPERTIES makes the HTML pane use the component's font and
                // colours, so font scaling also reaches this text.
                editor.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
                editor.setEditable(false);
                editor.addHyperlinkListener(new HyperlinkOpener(editor));
                editor.setPreferredSize(editor.getSize());
                tabs.addTab(Messages.get("tabAboutLicenses"), editor);
            }
            {
                try {
                    Properties properties = System.getProperties();
                    List<String> keys = new ArrayList<>(properties.stringPropertyNames());
                    Collections.sort(keys);
                    // One more row than there are properties, because row 0 holds the JVM bitness.
                    // For example, 50 properties give 51 rows.
                    String[][] items = new String[keys.size()+1][];
                    items[0] = new String[] { "JVM Type", JvmInfo.is64Bit() ? "64bit" : "32bit"};
                    int index = 1;
                    for (String key : keys) {
                        items[index++] = new String[] { key, properties.getProperty(key) };
                    }
                    FitRowTable table = new FitRowTable(items, new String[] { "Item", "Value" });
                    tabs.addTab("Java", new JScrollPane(table));
                }
                catch (Throwable ex) {
                    Debug.error(ex);
                }
            }
            JOptionPane.showMessageDialog(ViewerFrame.this,
                    tabs,
                    Messages.get("diaAbout"),
                    JOptionPane.PLAIN_MESSAGE,
                    null);
        }
    };

    private final Action exportPrefsAction = new LocalizedAction("miExportPrefs") {
        public void actionPerformed(ActionEvent e) {
            exportPrefs();
        }
    };

    private final Action importPrefsAction = new LocalizedAction("miImportPrefs") {
        public void actionPerformed(ActionEvent e) {
            importPrefs();
        }
    };

    /**
     * Rendered once in the constructor and shared by the About dialog and the empty-state preview
     * panel.
     */
    private final Image icon;

    /**
     * Picks the source image by the smaller side of d: below 384 it uses the 256 image with factor
     * 1, below 1536 the 512 image with factor 2, and otherwise the 1024 image with factor 4. For
     * example, 256 × 192 has a smaller side of 192, so it uses the 256 image with factor 1.
     */
    private Image renderIcon(Dimension d) {
        //noinspection SuspiciousNameCombination
        final int d1 = Math.min(d.width, d.height);
        final String name;
        final int fac;
        if ( d1 < 384 ) {
            name = "caffview_256.jpg";
            fac = 1;
        } else if ( d1 < 1536 ) {
            name = "caffview_512.jpg";
            fac = 2;
        } else {
            name = "caffview_1024.jpg";
            fac = 4;
        }
        Image origImg = getToolkit().createImage(IconConstants.resourceUrl("/de/torrino/gimmicks/resources/" + name));
        try {
            // Waits until the image is fully loaded so getWidth returns a real size. An
            // interruption is ignored, and the width check below then catches an image that is
            // still not ready.
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(origImg, 0);
            mt.waitForID(0);
        } catch ( InterruptedException ex ) {
            // ignore;
        }

        // Corner radius of the rounded outline, scaled with the same factor as the text: 16, 32 or
        // 64 pixels.
        final int r = 16 * fac;
        int w = origImg.getWidth(this);
        final BufferedImage res;
        // A width of zero or less means the image did not load; a light grey rounded rectangle is
        // drawn instead, and the text is still drawn on top of it.
        if ( w <= 0 ) {
            res = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D fallback = (Graphics2D) res.getGraphics();
            fallback.setColor(Color.lightGray);
            fallback.fillRoundRect(0, 0, d.width, d.height, r, r);
        } else {
            res = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gc = (Graphics2D) res.getGraphics();
            gc.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gc.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            gc.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            // 1. create clip
            GeneralPath outline = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // The outline is built clockwise from the top edge, with four quarter arcs of radius r
            // in the corners, so it clips the picture to a rounded rectangle of size d.
            outline.moveTo(r, 0);
            outline.lineTo(d.width - r, 0);
            outline.append(new Arc2D.Float(d.width - 2*r, 0, 2*r, 2*r, 90f, -90f, Arc2D.OPEN), true);
            outline.lineTo(d.width, d.height - r);
            outline.append(new Arc2D.Float(d.width - 2*r, d.height - 2*r, 2*r, 2*r, 0f, -90f, Arc2D.OPEN), true);
            outline.lineTo(r, d.height);
            outline.append(new Arc2D.Float(0, d.height - 2*r, 2*r, 2*r, 270f, -90f, Arc2D.OPEN), true);
            outline.lineTo(0, r);
            outline.append(new Arc2D.Float(0, 0, 2*r, 2*r, 180f, -90f, Arc2D.OPEN), true);
            outline.closePath();

            gc.setClip(outline);
            // The source is treated as a square of w × w and fitted into the full target
            // rectangle, so a non-square image would use its width for both sides.
            gc.drawImage(origImg,
                    SwingUtils.getFitTransform(
                            new Rectangle(0, 0, w, w),
                            new Rectangle(d),
                            0.0),
                    this);
            gc.setClip(null);
        }

        // 2. Draw text ...
        Graphics2D gc = (Graphics2D) res.getGraphics();
        // The text pass draws on the result in both cases, using a second Graphics2D without the
        // clip.
        gc.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gc.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        // Baselines are measured upward from the bottom edge. With factor 1 and no APP_NAME they
        // are tyBase 10, ty0 10, ty1 24, ty2 38 and ty3 53; when APP_NAME is set, ty0 and every
        // line above it move up by one step of 14.
        final int ty_step = 14 * fac;
        int tyBase = 10 * fac;
        int ty0 = tyBase;
        if ( APP_NAME != null ) {
            ty0 += ty_step;
        }
        int ty1 = ty0 + ty_step;
        int ty2 = ty1 + ty_step;
        int ty3 = ty2 + ty_step + 1;
        int border = 4 * fac;
        int fsize0 = 20 * fac;
        int fsize1 = 12 * fac;
        int fsize2 = 12 * fac;
        String data = "(" + RELEASE_DATE + ")";
        Font df0 = new Font("SansSerif", Font.BOLD, fsize0);
        Font df1 = new Font("SansSerif", Font.PLAIN, fsize1);
        Font df2 = new Font("SansSerif", Font.ITALIC, fsize2);
        FontMetrics fm0 = gc.getFontMetrics(df0);
        FontMetrics fm1 = gc.getFontMetrics(df1);
        FontMetrics fm2 = gc.getFontMetrics(df2);
        int w0 = fm0.stringWidth("Drafting Viewer");
        int w1 = fm1.stringWidth(VERSION);
        int w2 = fm1.stringWidth("https://viewer.example/projects/viewer/");
        int w3 = fm2.stringWidth(data);
        {
            // The width variable is reused: the backdrop width becomes the widest of the four
            // measured strings plus 8 pixels times the factor.
            w = Lists.max(w0, w1, w2, w3) + 8 * fac;
        }
        // White at 60 percent opacity, so the picture stays partly visible behind the text.
        Color bgC = new Color(1.0f, 1.0f, 1.0f, 0.6f);
        gc.setFont(df0);

        gc.setColor(bgC);
        int ww = w + 2 * border;
        // The backdrop is centred horizontally with a border on each side. Its top sits one
        // maximum ascent of the title font plus half a border above the title baseline, and its
        // height is ty3 plus that ascent.
        gc.fillRoundRect((d.width - w) / 2 - border, d.height - ty3 - fm0.getMaxAscent() - border / 2,
                ww, ty3 + fm0.getMaxAscent(), border, border);

        gc.setColor(Color.blue.darker());
        gc.drawString("Drafting Viewer", (d.width - w0) / 2, d.height - ty3);
        gc.setFont(df1);
        gc.drawString(VERSION, (d.width - w1) / 2, d.height - ty2);
        gc.drawString("https://viewer.example/projects/viewer/", (d.width - w2) / 2, d.height - tyBase);
        gc.setFont(df2);
        gc.drawString(data, (d.width - w3) / 2, d.height - ty1);

        // The application-name line is drawn only when APP_NAME is set; otherwise ty0 equals
        // tyBase and that slot stays empty.
        if ( APP_NAME != null ) {
            int w4 = fm2.stringWidth(APP_NAME);
            gc.drawString(APP_NAME, (d.width - w4) / 2, d.height - ty0);
        }

        return res;
    }

    private Dimension iconDimension() {
        // The bounds of the default screen are used, not the screen the frame is on, so the icon
        // size is fixed at construction.
        Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        // Integer division, with a minimum of 2 (256 × 192, the smallest size the text fits in).
        // Example: a screen 1080 pixels high gives factor 2 and a 256 × 192 icon; 2160 gives factor 4
        // and 512 × 384.
        int factor = Math.max(r.height / 512, 2);
        return new Dimension(128 * factor, 96 * factor);
    }

    private Image createIcon() {
        Dimension d = iconDimension();
        return renderIcon(d);
    }

    /**
     * Export dialogs start in the shared save directory and remember their choice through
     * getDialogSettings.
     */
    @Override
    public File getDirectory() {
        return saveDir.getFile();
    }

    @Override
    public FileSetting getDialogSettings() {
        return saveDir;
    }

    @Override
    public Frame getFrame() {
        return this;
    }

    /**
     * Renders the selected spatial view into a new image through createImage(0) and casts it to
     * BufferedImage. The result is null when no spatial tab is selected.
     */
    public BufferedImage captureView() {
        ProjectionManipulatorView view = viewTabs.getSelectedSpatialState();
        return view!=null ? (BufferedImage) view.getSpatialView().createImage(0) : null;
    }

    @Override
    public Painter getViewModel() {
        // Unlike captureView, this fails with NullPointerException when no spatial tab is
        // selected, so callers must only use it while a tab is open.
        return Objects.requireNonNull(viewTabs.getSelectedSpatialState()).getSpatialView();
    }

    @Override
    public Preferences getPreferences() {
        return prefs;
    }

    /**
     * Width divided by height of the view's content area; for example, 800 × 600 gives about
     * 1.333. It falls back to 1.0 when there is no view or either side is zero, so callers never
     * divide by zero.
     */
    @Override
    public double getAspectRatio() {
        ProjectionManipulatorView view = viewTabs.getSelectedSpatialState();
        if (view!=null) {
            Rectangle r = SwingUtils.getContentBounds(view.getComponent());
            if (r.width>0 && r.height>0) {
                return r.width / (double) r.height;
            }
        }
        return 1.0;
    }

    @Override
    public WriteListener getProgressListener() {
        return statusBar;
    }

    //----- AwtErrorHandler ----------------------------------------------------------------------

    @Override
    public void onError(AWTEvent e, Throwable ex) {
        // AWT event errors are treated like every other error, and the event itself is not used.
        onError(ex);
    }

    @Override
    public void openDropped(String fileOrUrl) {
        // The file is loaded first. Only a path that exists locally then moves loadDir to its
        // parent, so dropped URLs leave loadDir alone.
        loadFile(fileOrUrl);
        File f = new File(fileOrUrl);
        if ( f.exists() ) {
            loadDir.setFile(f.getParentFile());
        }
    }

    //----- Clipboard -----------------------------------------------------------------------------

    public boolean copyFilename() {
        // Returns true only when the selected tab's name reached the clipboard. A clipboard
        // failure also shows the error dialog, while having no tab only logs a warning.
        String fileName = viewTabs.getSelectedFileName();
        if (fileName != null) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(fileName), null);
                Debug.message("Text copied: %0", fileName);
                return true;
            } catch (Throwable ex) {
                onError(ex);
            }
            return false;
        }
        Debug.warn("Copy to clipboard failed: No current file!");
        return false;
    }

    private String linkedFilename() {
        String fileName = viewTabs.getSelectedFileName();
        if (fileName == null) {
            return null;
        }

        // Returns null when no tab is selected or the name is not a symbolic link.
        return resolveLink(fileName);
    }

    /**
     * @param fileName the link (name)
     * @return <code>null</code> if there is no symbolic link for the given file
     * @throws NullPointerException if fileName is null
     */
    private String resolveLink(String fileName) {
        // An existing path is resolved only if it is itself a symbolic link, and toRealPath then
        // follows every link in the path. Names that are not local files are checked for the
        // "file:" and "zip:" forms, which are resolved recursively with their prefix put back.
        File f = new File(fileName);
        if (f.exists()) {
            Path p = f.toPath();
            if (Files.isSymbolicLink(p)) {

                try {
                    p = p.toRealPath();
                    return p.toString();
                } catch (IOException ex) {
                    Debug.warn(ex);
                }
            }
        } else {
            // Check for file:xxx
            if (fileName.startsWith("file:")) {
                String l = resolveLink(fileName.substring(5));
                return l!=null ? "file:"+l : null;
            } else if (fileName.startsWith("zip:")) {
                // zip:/x/y.zip!/book.dxf
                int index = fileName.lastIndexOf('!');
                if (index>0) {
                    String l = resolveLink(fileName.substring(4, index));
                    return l!=null ? "zip:"+l+fileName.substring(index) : null;
                }
            }
        }
        return null;
    }

    public boolean copyLinkedFilename() {
        String fileName = linkedFilename();
        // Null covers no tab, no link and failed resolution, and all of them give the same
        // warning.
        if (fileName != null) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard()
                        .setContents(new StringSelection(fileName.toString()), null);
                Debug.message("Text copied: %0", fileName);
                return true;
            } catch (Throwable ex) {
                onError(ex);
            }
            return false;
        }
        Debug.warn("Copy Linked to clipboard failed: Not linked, or other problems!");
        return false;
    }

    public boolean copyView() {
        // Nothing is copied when no spatial tab is selected. ImageTransferable offers the image
        // only as the standard image flavor.
        BufferedImage image = captureView();
        if (image != null) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard()
                        .setContents(new ImageTransferable(image), null);
                Debug.message("View copied.");
                return true;
            } catch (Throwable ex) {
                onError(ex);
            }
        }
        return false;
    }

    public boolean copyScreenshot() {
        // Captures this frame's window through ImageUtils rather than rendering a view, so menus
        // and status bar are included. Null from the capture makes the method return false.
        BufferedImage image = ImageUtils.captureScreenshot(this);
        if (image != null) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard()
                        .setContents(new ImageTransferable(image), null);
                Debug.message("Screenshot copied.");
                return true;
            } catch (Throwable ex) {
                onError(ex);
            }
        }
        return false;
    }


    //----- printView -----------------------------------------------------------------------------

    public void printView() {
        // Returns silently when no spatial tab is selected or the tab has no spatial model yet.
        ProjectionManipulatorView view = viewTabs.getSelectedSpatialState();
        if (view == null) {
            return;
        }
        SpatialItem item = view.getController().getSpatialModel();
        if (item == null) {
            return;
        }

        // The printed bounds come from the displayed item, seen through each transform.
        ComposableFunction<Bounds3D, Transform> transformSource = item::getView;
        PrintDialog dialog = new PrintDialog(prefs,
                this,
                view,
                transformSource,
                statusBar,
                "Drafting Viewer Output " + new Date());
        // The helper is created only for its effect on the dialog, and no reference to it is kept.
        new ZeroMarginHelper(dialog);

        // Modal, so printView returns only after the dialog closes.
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    // ---- Options ----------------------------------------------------------------------------

    public void exportPrefs() {
        PersistentFileChooser chooser =
            new PersistentFileChooser(prefsSaveDir);
        // The XML filter is preselected but all-files remains available. On save,
        // appendExtensionToPath turns the chosen file into the path that is written.
        ExtensionFileFilter filter = new ExtensionFileFilter("xml");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(true);
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                exportPrefsTo(filter.appendExtensionToPath(chooser.getSelectedFile()));
            } catch (IOException | BackingStoreException ex) {
                onError(ex);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void exportPrefsTo(String fileName) throws IOException, BackingStoreException {
        // With no preferences node there is nothing to export. savePrefs runs first so the export
        // contains the current in-memory values, not only what was last stored.
        if (prefs == null) {
            return;
        }
        savePrefs();
        try (OutputStream out = Files.newOutputStream(Paths.get(fileName))) {
            prefs.exportSubtree(out);
        }
    }

    public void importPrefs() {
        PersistentFileChooser chooser =
            new PersistentFileChooser(prefsSaveDir);
        ExtensionFileFilter filter = new ExtensionFileFilter("xml");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                // Format errors are only printed to standard error and show no dialog, unlike I/O
                // errors.
                importPrefsFrom(chooser.getSelectedFile().getCanonicalPath());
            } catch (IOException ex) {
                onError(ex);
            } catch (InvalidPreferencesFormatException invalidPreferencesFormatException) {
                invalidPreferencesFormatException.printStackTrace();
            }
        }
    }

    public void importPrefsFrom(String fileName) throws IOException, InvalidPreferencesFormatException {
        // importPreferences writes into the store at the node paths recorded in the file, then
        // loadPrefs reads every setting in allSettings again so the running frame picks up the
        // imported values.
        try (InputStream in = Files.newInputStream(Paths.get(fileName))) {
            Preferences.importPreferences(in);
            loadPrefs();
        }
    }


    public String[] closeViews() {
        // Settings are saved and the window hidden before the tabs close. The document names are
        // captured first, because closing empties the tab pane.
        savePrefs();
        setVisible(false);
        String[] files = viewTabs.getDocumentNames();
        // Closes tabs one by one until no spatial tab is selected.
        while (viewTabs.getSelectedSpatialState() != null) {
            viewTabs.closeCurrentTab();
        }
        return files;
    }

    /**
     * Registers the load listener before calling loadFile so that it is in place when loading
     * finishes. The listener starts a background thread that builds a list of view operations and
     * hands them to RunnableChain, which runs them one per event and then ends the process.
     */
    void runTextTest(String fileName) {
        try {
            dieOnError = true;
            viewTabs.addLoadListener(name->{
                BackgroundTask r = new BackgroundTask() {
                    @Override
                    protected void execute() {
                        AnimatedLayerView view = viewTabs.getSelectedSpatialState();
                        if (view==null) {
                            // Any exception in this task, or in loadFile through the outer catch,
                            // makes the test fail. dieOnError also turns every reported error into
                            // exit status 1.
                            throw new UnexpectedGroupException("No active view!");
                        }
                        SpatialViewController viewControl = (SpatialViewController) view.getController();
                        ViewPanel overView = viewControl.getOverview();

                        Runnable[] tasks = {
                                viewControl::fitViewToModel,
                                viewControl::fitViewToModel,
                                ()->{
                                    overView.search("text");
                                    overView.reset();
                                    // The search must report exactly 14 matches before the six
                                    // nextMatch steps run; any other count throws and fails the
                                    // test.
                                    if (overView.getMatchCount()!=14) {
                                        throw new UnexpectedGroupException("Unexpected number of matches: "+overView.getMatchCount());
                                    }
                                    overView.nextMatch();
                                    overView.nextMatch();
                                    overView.nextMatch();
                                    overView.nextMatch();
                                    overView.nextMatch();
                                    overView.nextMatch();
                                },
                                ()->{
                                    // Rotates by half a turn around the fixed point (100, 100),
                                    // then refits. The redo and undo tasks that follow step
                                    // through the recorded view history.
                                    viewControl.rotateAround(Math.PI, new MutablePoint(100.0,100.0), true);
                                    viewControl.fitViewToModel();
                                },
                                viewControl::redo,
                                viewControl::undo,
                                ()->viewControl.pan(100, 100, true)
                        };
                        SwingUtilities.invokeLater(new RunnableChain(tasks, 0));
                    }
                };
                new Thread(r).start();
            });
            loadFile(fileName);
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Switches to the US locale, turns picking on and sets a fixed 1600 × 1200 frame so that runs
     * are comparable. A global debug listener echoes only the loading and conversion timing
     * messages logged from the message pane.
     */
    void runPerformanceTest(String fileName) {
        try {
            dieOnError = true;
            Messages.setLocale(Locale.US);
            pickingEnabled.setValue(true);
            setSize(1600, 1200);
            Debug.setMask(32L);
            Debug.addListener((message, stackTrace) -> {
                if (stackTrace.startsWith("de.torrino.ac.view.swing.MessageLogPane.appendMessage(") &&
                        (message.startsWith("Loading took ") || message.startsWith("Conversion took "))) {
                    System.out.println(message);
                }
            });
            viewTabs.addLoadListener(name->{
                BackgroundTask r = new BackgroundTask() {
                    @Override
                    protected void execute() {
                        Debug.setMask(1L);
                        AnimatedLayerView view = viewTabs.getSelectedSpatialState();
                        if (view==null) {
                            throw new UnexpectedGroupException("No active view found!");
                        }
                        SpatialViewController viewControl = (SpatialViewController) view.getController();


                        // Both counters are updated from a message listener each time the spatial
                        // view logs a full redraw time.
                        PlainCounter loops = new PlainCounter();
                        PlainCounter duration = new PlainCounter();

                        Debug.addMessageListener((message, stackTrace) -> {
                            if (stackTrace.startsWith("de.torrino.ac.view.standard.spatial.SpatialView.renderImage("))
                            {
                                String prefix = "Full redraw time: ";
                                if (message.startsWith(prefix))
                                {
                                    // The number after the prefix is added to the total; for
                                    // example, "Full redraw time: 42" adds 42 and counts one loop.
                                    duration.add(Integer.parseInt(
                                            message.substring(prefix.length())));
                                    loops.increment();
                                    System.out.println(message);
                                }
                            }
                        });

                        Collection<Runnable> tasks = new LinkedList<>();
                        tasks.add(viewControl::fitViewToModel);
                        tasks.add(viewControl::fitViewToModel);
                        // Fifty quarter turns around the viewport centre, which is 12.5 full
                        // turns, each queued as its own task so that every one triggers its own
                        // redraw.
                        for(int i=0; i<50; ++i)
                        {
                            tasks.add(()->{
                                Dimension dx = viewControl.getViewportSize();
                                viewControl.rotateAround(0.5*Math.PI,
                                        new MutablePoint(0.5*dx.width, 0.5*dx.height), true);
                            });
                        }
                        tasks.add(()->{
                            System.out.println("----------------------------");
                            System.out.println("Overall time for "+loops.get()+" draws: "+duration.get());
                            // Double division: with no recorded loops the average prints as NaN
                            // instead of throwing.
                            System.out.println("Average time: "+((double)duration.get()/(double)loops.get()));
                        });
                        SwingUtilities.invokeLater(new RunnableChain(tasks, 0));
                    }
                };
                new Thread(r).start();
            });
            loadFile(fileName);
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    public ViewerFrame(String fileName, URL base, Preferences prefs) {
        try {
            // Installing the handler may be refused by a security manager; the frame still works
            // without it, and the refusal is only logged.
            ImageUtils.setExceptionHandler(this);
        } catch (SecurityException ex) {
            Debug.warn(ex);
        }
        this.prefs = prefs;
        try {
            // Defaults are imported only when the node has no keys yet, as on a first start. The
            // "caff.prefs.defaults" property is tried first, then "dxf.default.prefs".
            if ((prefs != null) &&
                (prefs.keys().length == 0)) {

                String prefSource = ImageUtils.getProperty("caff.prefs.defaults", (String) null);
                if (prefSource == null) {
                    prefSource = ImageUtils.getProperty("dxf.default.prefs", (String) null);
                }
                if (prefSource != null) {
                    try {
                        importPrefsFrom(prefSource);
                    } catch (IOException | InvalidPreferencesFormatException ex) {
                        Debug.error(ex);
                    }
                }
            }
        } catch (BackingStoreException ex) {
            Debug.error(ex);
        }
        // Runs after any default import so that the imported values are what the settings load.
        loadPrefs();

        if (prefs != null) {
            // The override file is applied after loading, and importPrefsFrom loads all settings
            // again, so its values win over both defaults and stored values.
            String prefSource = ImageUtils.getProperty("caff.prefs.override", (String) null);
            if (prefSource != null) {
                try {
                    importPrefsFrom(prefSource);
                } catch (InvalidPreferencesFormatException | IOException ex) {
                    Debug.error(ex);
                }
            }
        }

        setTitle("Drafting Viewer");
        initWindowIcons();
        // createIcon uses a MediaTracker on this frame, so it runs inside the constructor after
        // the frame exists.
        icon = createIcon();

        SaveImageAction[] saActions = SaveImageAction.createActions(this, Messages.getLocale());
        // Capacity covers the image actions plus PDF, PostScript and the single entry of
        // optionalActions.
        actions = new ArrayList<>(saActions.length+3);
        actions.addAll(Lists.asList(saActions));

        actions.add(new PdfExportAction(this, Messages.getLocale()));
        actions.add(new PostscriptExportAction(this, Messages.getLocale()));

        // Plugins are added before the disabling loop below so that they start disabled like the
        // built-in exports.
        loadPlugins();

        for (Action action : actions) {
            action.setEnabled(false);
        }

        Container cp = getContentPane();
        fromUrl = base != null;
        cp.setLayout(new BorderLayout());

        // HTML hint built from the low-memory message with the help link and the help menu name
        // filled in. Its links open through HyperlinkOpener.
        JEditorPane statusTip = new JEditorPane(
            "text/html",
                Messages.format("warnLowMemory",
                Messages.get("helpMemUrl"),
                Messages.get("mbHelp-NAME[ACTION]")));
        statusTip.setEditable(false);
        statusTip.addHyperlinkListener(new HyperlinkOpener(statusTip));
        statusBar = new StatusPanel(Messages.format("appVersion", VERSION), "contact@mail.example", statusTip);
        cp.add(statusBar, BorderLayout.SOUTH);
        // The same coordinate display is shared with the tab pane through setSharedState and shown
        // in the status bar.
        CoordinateFormat cursor = new CoordinateFormat();
        statusBar.addComponent(cursor, false);

        // A null entry stands for a separator in the loop below.
        final Action[] toolbarActions = {
                openAction, null, printAction, null, closeAction
        };

        // Start state before any tab exists; the container listener below keeps these in step
        // later. The linked-filename action is driven by the change and load listeners instead.
        addAction.setEnabled(false);
        printAction.setEnabled(false);
        closeAction.setEnabled(false);
        copyFilenameAction.setEnabled(false);
        copyLinkedFilenameAction.setEnabled(false);
        copyViewAction.setEnabled(false);
        // Buttons for localized actions get their localized properties, and the text is dropped
        // when an icon is present, so the vertical toolbar shows icons only.
        JToolBar toolbar = new JToolBar(JToolBar.VERTICAL) {
            @Override
            public JButton add(Action action) {
                JButton rc = super.add(action);
                if (action instanceof LocalizedAction) {
                    Localizer.localize(rc, ((LocalizedAction)action).getBaseKey(), rc.getLocale());
                    if (rc.getIcon() != null) {
                        rc.setText(null);
                    }
                }
                return rc;
            }
        };
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.addSeparator(new Dimension(0, 25));
        for (Action action: toolbarActions) {
            if (action == null) {
                toolbar.addSeparator();
            } else {
                toolbar.add(action);
            }
        }
        cp.add(toolbar, BorderLayout.WEST);

        // Two cards: "EmptyView" with the preview panel while no tab is open, and "ModelView" with
        // the tabs.
        CardLayout cl = new CardLayout();
        JPanel cm = new JPanel(cl);
        cp.add(cm, BorderLayout.CENTER);

        // view tabs
        viewTabs = new TabbedViewPane(viewSettingsSource, null, null, null);
        cm.add(viewTabs, "ModelView");
        viewTabs.setSharedState(cursor);
        // Called with the data of a read error. When error recovery is on, it shows the modal
        // dialog and returns whether loading should continue; ticking never-again turns the
        // setting off. When recovery is off, it returns false.
        viewTabs.setDataStore(data->{
            if (errorRecover.getValue()) {
                ReadErrorDialog dialog = new ReadErrorDialog(this, data, prefs);
                dialog.setModal(true);
                dialog.setVisible(true);
                errorRecover.setValue(!dialog.isNeverAgain());
                return dialog.isContinueRequested();
            }
            return false;
        });
        // Re-checked on every tab switch and every finished load, because the selected file and
        // whether it is a link both change then.
        viewTabs.addChangeListener(e->{
            copyLinkedFilenameAction.setEnabled(linkedFilename()!=null);
        });
        viewTabs.addLoadListener(name->{
            copyLinkedFilenameAction.setEnabled(linkedFilename() != null);
        });

        // preview
        cm.add(new PreviewPanel(this, icon, iconDimension(), filePreviewMaxSize.getValue() * 1024L, recentFiles), "EmptyView");
        // The preview panel is built once with the icon and the size limit at that moment, so
        // later changes to the limit do not reach it.
        cl.show(cm, "EmptyView");

        viewTabs.addContainerListener(new ContainerAdapter() {
            private void updateVisibility() {
                int tabCount = viewTabs.getTabCount();
                boolean empty = tabCount == 0;
                cl.show(cm, empty ? "EmptyView" : "ModelView");

                addAction.setEnabled(!empty);
                printAction.setEnabled(!empty);
                closeAction.setEnabled(!empty);
                copyFilenameAction.setEnabled(!empty);
                copyViewAction.setEnabled(!empty);

                for (Action action: actions) {
                    action.setEnabled(!empty);
                }

                // Reduced by one so that "close others" and "close all" need at least two tabs.
                // For example, 1 tab gives 0 and disables both; 2 tabs give 1 and enable both.
                tabCount = Math.max(0, tabCount - 1);
                closeOthersAction.setEnabled(tabCount > 0);
                closeAllAction.setEnabled(tabCount > 0);
            }

            public void componentAdded(ContainerEvent e) {
                updateVisibility();
            }

            public void componentRemoved(ContainerEvent e) {
                updateVisibility();
            }
        });

        // Drops onto the card panel load each non-empty entry as its own document, without the
        // loadDir update that openDropped performs.
        new FileDropHandler(cm, altList -> {
            for (String fileOrUrl: altList) {
                if (!fileOrUrl.isEmpty()) {
                    loadFile(fileOrUrl);
                }
            }
        });

        // The popup is created first because the options menu in the menu bar uses it as the extra
        // component for font scaling; it is not part of the frame's component tree.
        JPopupMenu menu = new LocalizedPopupMenu();
        createMenuBar(menu);

        // Closing the window goes through exit, so preferences are saved before the process ends.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exit(0);
            }
        });

        menu.add(closeAction);
        menu.add(closeOthersAction);
        menu.add(closeAllAction);
        menu.addSeparator();

        menu.add(openAction);
        menu.addSeparator();

        // The Save submenu is added only when at least one export action exists.
        if (!actions.isEmpty()) {
            JMenu saveSubMenu = new LocalizedMenu("miSave");
            for (Action action: actions) {
                saveSubMenu.add(action);
            }
            menu.add(saveSubMenu);
        }
        menu.add(printAction);

        menu.addSeparator();
        menu.add(pasteAction);
        menu.add(copyFilenameAction);
        if (debugEnabled) {
            menu.add(copyLinkedFilenameAction);
        }
        menu.add(copyViewAction);
        if (debugEnabled) {
            menu.add(screenshotAction);
        }

        menu.addSeparator();
        menu.add(new OptionsMenu(menu));

        // Every tab gets the same popup menu, so its actions always work on whichever tab is
        // selected.
        viewTabs.addTabListener(
            p->menu
        );

        // The initial file loads only after all listeners and menus are in place, so its tab
        // updates the actions and the card shown.
        if (fileName != null) {
            loadFile(fileName);
        }

        lookAndFeel.addStrongListener(e -> {
            if ("LAF_NAME".equals(e.getPropertyName())) {
                SwingUtilities.updateComponentTreeUI(ViewerFrame.this);
            }
        });
        // Bounds are restored after the UI is built; fixFontDirs follows because it needs the
        // status bar and the tab pane to load their own preferences.
        restoreBounds(mainFrameBounds, null);
        fixFontDirs();
        if ( hiDpiEnabled ) {
            // Deferred until after construction, so scaling reaches the finished component tree
            // and the popup menu.
            SwingUtilities.invokeLater(() -> {
                SwingUtils.installFontZoomWheel(ViewerFrame.this, new Component[]{menu});

                // Integer.MIN_VALUE means no offset has been stored yet, so an initial scale is
                // computed for the default screen and stored. A stored non-zero offset is applied
                // to the frame and the popup, and zero means nothing to do.
                int delta = hiResDelta.getValue();
                if ( delta == Integer.MIN_VALUE ) {
                    delta = SwingUtils.initialScaleForDefaultScreen();
                    hiResDelta.setValue(delta);
                } else if ( delta != 0 ) {
                    SwingUtils.scaleFonts(delta, new Component[]{ViewerFrame.this, menu});
                }
            });
        }
    }

    private void initWindowIcons() {
        setWindowIcons(this);
    }

    /**
     * Loads one PNG for each size in SwingUtils.ICON_SIZES and skips any size that does not load.
     * It is static so the keyboard help dialog can reuse it.
     */
    private static void setWindowIcons(Window window) {
        final List<Image> icons = new LinkedList<>();
        SwingUtils.ICON_SIZES.forEach(size -> {
            final String resName = String.format("/de/torrino/ac/swing/resources/icon_%d.png", size);
            final Image img = ImageUtils.loadImage(resName);
            if ( img != null ) {
                icons.add(img);
            }
        });
        window.setIconImages(icons);
    }

    /**
     * Each class needs a public no-argument constructor and must be ContextAware and an Action to
     * fit the list. Failures are only logged, so a missing plugin simply leaves its entry out of
     * the menus.
     */
    private void loadPlugins() {
        // Add optional actions
        for (String className: optionalActions) {
            try {
                Class<?> cls = Class.forName(className);
                ContextAware action = (ContextAware) cls.getDeclaredConstructor().newInstance();
                action.setContext(this);
                actions.add(action);
            } catch (Throwable ex) {
                Debug.error(ex);
            }
        }
    }

    /**
     * Writes one numbered line per directory; for example, two entries give "\n0: /a\n1: /b".
     */
    private static void logFontDirs(String mark) {
        StringBuilder msg = new StringBuilder();
        int index = 0;
        for (String localFontDir : localFontDirs.getValue()) {
            msg.append("\n").append(index++).append(": ").append(localFontDir);
        }
        Debug.message("Local font dirs (%0):%1", mark, msg);
    }

    /**
     * Loads in allSettings order and does nothing when prefs is null. The font directories are
     * logged before loading so fixFontDirs can show the change.
     */
    private void loadPrefs() {
        logFontDirs("before load");
        if (prefs != null) {
            for (Persistable set : allSettings) {
                set.load(prefs);
            }
        }
    }

    /**
     * Cleans the local font directory list. It drops null entries, http entries containing the
     * fixed path in the test below, and entries already present among the built-in directory, the
     * user font directory and earlier entries.
     */
    private void fixFontDirs() {
        logFontDirs("after load, before fix");
        // Seeded with the built-in font dir and the user font dir, so local entries equal to either
        // are dropped as duplicates.
        Set<String> fontDirs = new HashSet<>();
        String builtInFontName = FontSettings.MINIMAL_SETTINGS.getBasisDir();
        File userFontDir = LoaderSettings.VIEWER_INSTANCE.getUserFontDir();
        if (builtInFontName != null) {
            fontDirs.add(builtInFontName);
        }
        if (userFontDir != null) {
            fontDirs.add(userFontDir.getPath());
        }

        // The loop walks a copy while removing from the live list, so index moves forward only
        // when an entry is kept. For example, [A, null, B] keeps A at 0, removes index 1 to give
        // [A, B], then keeps B at index 1.
        int index = 0;
        for (String loc : new ArrayList<>(localFontDirs.getValue())) {
            if (loc == null) {
                localFontDirs.removeAt(index);
                continue;
            }
            if ((loc.startsWith("http")) && (loc.contains("viewer.example/applettest"))) {
                localFontDirs.removeAt(index);
                continue;
            }
            if (Lists.containsItem(fontDirs, loc)) {
                localFontDirs.removeAt(index);
                continue;
            }
            fontDirs.add(loc);
            ++index;
        }
        logFontDirs("after fix");

        // Side-panel and tab preferences are loaded here rather than in loadPrefs, because they
        // belong to components that exist only after the constructor has built them.
        ByteFormat sidePanel = statusBar.getSidePanel();
        if ((sidePanel != null) &&
                (prefs != null)) {
            sidePanel.loadPreferences(prefs);
        }
        if (prefs != null) {
            viewTabs.setPreferences(prefs);
        }

        if (!additionalLibs.getValue().isEmpty()) try {
            Collection<String> urls = additionalLibs.getValue();
            URL[] urlList = new URL[urls.size()];
            int i = 0;
            for (String url : urls) {
                // new URL needs a protocol, so a plain path without one throws. The catch below
                // then skips the whole class-path addition.
                urlList[i++] = new URL(url);
            }
            ImageUtils.addToClassPath(urlList);
        } catch (Throwable ex) {
            Debug.error(ex);
        }
    }

    /**
     * Stores the current font offset, the frame bounds, every entry of allSettings, then tab and
     * side-panel preferences, and finally flushes. A failed flush is ignored, so saving never
     * blocks exit.
     */
    private void savePrefs() {
        if (prefs == null) {
            return;
        }
        if ( hiDpiEnabled ) {
            hiResDelta.setValue(SwingUtils.getFontSizeOffset());
        }
        mainFrameBounds.storeBounds(this);
        for (Persistable p: allSettings) {
            p.save(prefs);
        }
        viewTabs.savePreferences(prefs);
        ByteFormat sidePanel = statusBar.getSidePanel();
        if (sidePanel != null) {
            sidePanel.savePreferences(prefs);
        }

        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            // nothing to do here
        }
    }

    /**
     * Preferences are saved before the process ends, since the window-closing listener and the
     * exit action both come through here.
     */
    private void exit(int rc) {
        savePrefs();
        System.exit(rc);
    }

    private void openBrowser(String url) {
        try {
            URI uri = URI.create(url);
            // When the desktop browser is not available, or browse fails, control reaches the
            // error dialog that shows the URL.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(uri);
                return;
            }
        } catch (Throwable ex) {
            Debug.error(ex);
        }
        showErrorDialog(Messages.format("msgNoBrowser", url));
    }

    /**
     * A null name is ignored. For local use the name goes into the recent files and an existing
     * file's parent becomes loadDir. The log is then cleared and the tab pane gets a fresh loader
     * configuration plus the current layer display flags.
     */
    public void loadFile(String fileName, boolean ignoreHistory) {
        if (fileName == null) {
            return;
        }
        if ( ! fromUrl ) {
            recentFiles.addFile(fileName);
            File f = new File(fileName);
            if (f.exists()) {
                File dir = f.getParentFile();
                if (dir != null) {
                    loadDir.setFile(dir);
                }
            }
        }

        statusBar.clearLog();
        Debug.message("Loading file %0", fileName);
        statusBar.setProgressColor(loadingColor);
        viewTabs.addDocument(
                fileName,
                createConfig(),
                layerWithColorBubbles.getValue(),
                layerWithColorValues.getValue());
    }

    /**
     * Create the DrawingOptions which should be used for loading, depending on current settings of this viewer.
     *
     * @return current DrawingOptions.
     */
    public DrawingOptions createConfig() {
        // Builds a new LoaderSettings on every call from the current setting values, so a load or
        // preview always uses the options as they are at that moment.
        return new LoaderSettings(
                FontSettings.DEFAULT_OPENER,
                LoaderSettings.DEFAULT_EXECUTOR,
                DrawingOptions.HIGH_PRECISION,
                DrawingOptions.DEFAULT_PRECISION,
                DrawingOptions.DEFAULT_PRECISION_VALUE,
                dxfReadMode,
                codePage.getSelected().getValue(),
                localFontDirs.getValue(),
                remoteFontDirs.getValue(),
                fontCacheDir.getValue(),
                defaultFont.getValue(),
                defaultBigFont.getValue(),
                allowTtfForShx.getValue(),
                null,
                RefType.Weak,
                LoaderSettings.defaultUnitSystem(),
                LoadMode.RECURSIVE_ONLY,
                FontResolver.DEFAULT_RESOLVER,
                RepairStrategy.ALL_VALUES
        );
    }

    public void loadFile(String fileName) {
        loadFile(fileName, false);
    }

    @Override
    public void onError(Throwable ex) {
        // Logs, repaints to clear partial drawing, and shows the HTML-escaped error text.
        Debug.error(ex);
        repaint();
        showErrorDialog(HtmlEscaper.escape(ex));
    }

    public void showErrorDialog(String msg) {
        // Checked twice: here to avoid queuing while a dialog is open, and again on the event
        // thread because another queued dialog may have opened in between. The counter goes up
        // before showing and down in finally.
        if (errorGuard.get() == 0) {
            SwingUtilities.invokeLater(() -> {
                if (errorGuard.get() == 0) {
                    try {
                        errorGuard.increment();
                        JOptionPane.showMessageDialog(ViewerFrame.this,
                                msg,
                                Messages.get("diaError"),
                                JOptionPane.ERROR_MESSAGE);
                        statusBar.logKey("msgError");
                    } finally {
                        errorGuard.decrement();
                    }
                }
            });
        }
        // In test mode the process ends right after queuing the dialog, so the message on standard
        // error is the one that matters.
        if (dieOnError) {
            System.err.println("Dying with error");
            System.err.println(msg);
            System.exit(1);
        }
    }

    @Override
    public void saveImage(String name, String formatName)
            throws IOException {
        final java.awt.image.BufferedImage image = captureView();
        final File file = new File(name);
        // An existing file is overwritten only after the user confirms; any other answer leaves
        // the method without writing.
        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this,
                Messages.format("msgAskFileOverwrite", name),
                Messages.lookup("diaOverwrite", (Locale) null),
                JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
        }
        statusBar.logFormat("msgSaving", new Object[]{name});
        statusBar.setProgressColor(savingColor);
        Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(formatName);
        if (it.hasNext()) {
            // Only the first ImageIO writer for the format is used.
            final ImageWriter writer = it.next();
            final FileImageOutputStream output = new FileImageOutputStream(file);
            writer.setOutput(output);
            writer.addIIOWriteProgressListener(new IIOWriteProgressListener() {
                public void imageStarted(ImageWriter writer, int imageIndex) {}
                public void imageProgress(ImageWriter writer, float percentageDone) {
                    // ImageIO reports percent, from 0 to 100, and the status bar takes a fraction;
                    // for example, 50 becomes 0.5.
                    statusBar.setProgress(percentageDone / 100.0f);
                }
                public void imageComplete(ImageWriter writer) {
                    statusBar.setProgress(0.0);
                }
                public void thumbnailStarted(ImageWriter writer, int imageIndex, int thumbnailIndex) {}
                public void thumbnailProgress(ImageWriter writer, float percentageDone) {}
                public void thumbnailComplete(ImageWriter writer) {}
                public void writeAborted(ImageWriter writer) {}
            });
            writer.getDefaultWriteParam();
            // The encoding runs on its own thread so the window stays responsive; the output was
            // opened on the calling thread before.
            BackgroundTask write = new BackgroundTask() {
                protected void execute() throws IOException {
                    writer.write(image);
                }
            };
            // The finish handler disposes the writer and closes the stream whether or not writing
            // worked, then rethrows any write error into the error dialog; success logs the saved
            // message.
            write.setFinishHandler(r-> {
                writer.dispose();
                try {
                    // The writer leaves its output open; closing it releases the file.
                    output.close();
                    r.rethrowError();
                    statusBar.logFormat("msgSavedOk", new Object[]{name});
                } catch (Throwable ex) {
                    onError(ex);
                }
            });
            new Thread(write).start();
        }
    }

    /**
     * context is the popup menu, passed on so the options menu's font scaling also reaches it.
     */
    private void createMenuBar(Component context) {
        MainMenuBar menuBar = new MainMenuBar(Messages.getLocale());
        setJMenuBar(menuBar);
        menuBar.setFont(getFont());
        // Without a File menu, frames opened from a URL offer no open, recent, save, print or exit
        // entries in the menu bar.
        if (!fromUrl) {
            JMenu menu = new LocalizedMenu("mbFile");
            menu.add(openAction);
            menu.add(closeAction);
            menu.add(recentFiles.createMenu(this, Messages.getLocale()));
            menu.addSeparator();
            if (!actions.isEmpty()) {
                JMenu saveSubMenu = new LocalizedMenu("miSave");
                for (Action action: actions) {
                    saveSubMenu.add(action);
                }
                menu.add(saveSubMenu);
            }
            menu.addSeparator();
            menu.add(printAction);
            menu.addSeparator();
            menu.add(exitAction);
            menuBar.add(menu);
        }
        {
            JMenu menu = new LocalizedMenu("mbEdit");
            menu.add(pasteAction);
            menu.add(copyFilenameAction);
            menu.add(copyViewAction);
            if (debugEnabled) {
                menu.add(screenshotAction);
            }
            menuBar.add(menu);
        }

        menuBar.add(new OptionsMenu(context));

        if (debugEnabled) {
            //
            //  Debugging and inspection menu
            //
            JMenu menu = new JMenu("Debug");
            menu.add(new AbstractAction("Show debug window") {
                public void actionPerformed(ActionEvent e) {
                    Debug.getDebugWindow(false).setVisible(true);
                }
            });
            menu.addSeparator();
            menu.add(new AbstractAction("Save view...") {
                public void actionPerformed(ActionEvent e) {
                    // Save and load of the view state act on the selected tab and do nothing when
                    // there is none.
                    ProjectionManipulatorView view = viewTabs.getSelectedSpatialState();
                    if (view==null) {
                        return;
                    }

                    PersistentFileChooser chooser = new PersistentFileChooser(viewSaveDir);
                    chooser.setDialogTitle("Select save file for view");
                    if (chooser.showSaveDialog(ViewerFrame.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            // The controller writes the view state to the stream;
                            // try-with-resources closes the file even when saving fails.
                            try (OutputStream out = Files.newOutputStream(chooser.getSelectedFile().toPath())) {
                                view.getController().save(out);
                            }
                        } catch (IOException ex) {
                            onError(ex);
                        }
                    }
                }
            });
            menu.add(new AbstractAction("Load view...") {
                public void actionPerformed(ActionEvent e) {
                    ProjectionManipulatorView view = viewTabs.getSelectedSpatialState();
                    if (view==null) {
                        return;
                    }

                    PersistentFileChooser chooser = new PersistentFileChooser(viewSaveDir);
                    // Adds a ".view" filter but does not select it, so the chooser opens with its
                    // current filter.
                    chooser.addChoosableFileFilter(new ExtensionFileFilter(".view", "View Files"));
                    chooser.setDialogTitle("Select file for view");
                    if (chooser.showOpenDialog(ViewerFrame.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            try (InputStream in = Files.newInputStream(chooser.getSelectedFile().toPath())) {
                                view.getController().load(in);
                            }
                        } catch (IOException ex) {
                            onError(ex);
                        }
                    }
                }
            });
            menu.addSeparator();
            menu.add(new AbstractAction("Dump i18n resources to console [English]") {
                public void actionPerformed(ActionEvent e) {
                    Messages.dumpResources(System.out, Locale.ENGLISH);
                }
            });
            menu.add(new AbstractAction("Dump i18n resources to console [German]") {
                public void actionPerformed(ActionEvent e) {
                    Messages.dumpResources(System.out, Locale.GERMAN);
                }
            });
            menu.addSeparator();
            menu.add(new AbstractAction("Show TTF") {
                public void actionPerformed(ActionEvent e) {
                }
            });
            menuBar.add(menu);
        }
        //
        //  Help menu
        //
        menuBar.add(new HelpMenu());
    }

    /**
     * Offers a single image only as the standard image flavor, comparing by MIME type.
     */
    private static class ImageTransferable implements Transferable {
        private final Image image;

        private ImageTransferable(Image image) {
            this.image = image;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.isMimeTypeEqual(flavor);
        }

        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException {
            if (isDataFlavorSupported(flavor)) {
                return image;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * Runs one task per event-queue turn and queues the next, so repaints can happen between
     * steps. After the last task a thread waits 3 seconds and ends the process with status 0. The
     * array must hold at least one task, or run throws at index 0.
     */
    private static class RunnableChain implements Runnable {
        private static final Runnable[] EMPTY_TASKS = new Runnable[0];
        private final Runnable[] tasks;
        private final int taskIndex;

        private RunnableChain(Collection<Runnable> tasks, int taskIndex) {
            this(tasks.toArray(EMPTY_TASKS), taskIndex);
        }

        private RunnableChain(Runnable[] tasks, int taskIndex) {
            this.tasks = tasks;
            this.taskIndex = taskIndex;
        }

        public void run() {
            tasks[taskIndex].run();
            if (taskIndex < tasks.length-1) {
                SwingUtilities.invokeLater(new RunnableChain(tasks, taskIndex+1));
            } else {
                new Thread(() -> {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException ex) {
                        // never mind
                    }
                    System.exit(0);
                }).start();
            }
        }
    }

    /**
     * Filters are matched by identity, so the stored index is the active filter's position in the
     * chooser's list. When nothing matches, the old value stays.
     */
    private static void rememberFilter(JFileChooser chooser) {
        FileFilter[] filters = chooser.getChoosableFileFilters();
        FileFilter active = chooser.getFileFilter();
        for (int i=0; i<filters.length; ++i) {
            if (filters[i] == active) {
                fileFilterIndex.setValue(i);
                break;
            }
        }
    }

    /**
     * Adds five drawing filters in a fixed order, so stored indices keep pointing at the same
     * filter across sessions. The filter at the saved index is selected, or the combined packed
     * filter when the index is out of range.
     */
    private void configureChooser(JFileChooser chooser) {
        chooser.addChoosableFileFilter(new ExtensionFileFilter(".dxf",
                Messages.get("nmDxfFiles")));
        chooser.addChoosableFileFilter(new MultiExtensionFileFilter(".dwg|.dxf|.shx",
                Messages.get("nmDxfShxFiles")));
        chooser.addChoosableFileFilter(new MultiExtensionFileFilter(".dwg|.dxf|.dxf.gz|.dxf.bz2|.zip",
                Messages.get("nmPackedDxfFiles")));
        final MultiExtensionFileFilter filter = new MultiExtensionFileFilter(".dwg|.dxf|.shx|.dxf.gz|.shx.gz|.dxf.bz2|.shx.bz2|.zip",
                Messages.get("nmPackedDxfShxFiles"));
        chooser.addChoosableFileFilter(filter);
        chooser.addChoosableFileFilter(new ExtensionFileFilter(".dwg",
                Messages.get("nmDwgFiles")));
        try {
            chooser.setFileFilter(chooser.getChoosableFileFilters()[fileFilterIndex.getValue()]);
        } catch ( ArrayIndexOutOfBoundsException ex ) {
            chooser.setFileFilter(filter);
        }

        // Previews use the same loader configuration as a real load, the caching loader, and the
        // size limit scaled by 1024.
        if ( filePreview.getValue() ) {
            FileChooserPreviews.install(createConfig(), BasicAcDrawingLoader.cachingLoader, chooser, filePreviewMaxSize.getValue() * 1024L, null);
        }
    }

    /**
     * Activated links open the event description in the browser. On hover the component's cursor
     * is saved and replaced by a hand, and on exit the saved cursor is put back.
     */
    private class HyperlinkOpener implements HyperlinkListener {
        private final JComponent c;
        private Cursor saved;

        private HyperlinkOpener(JComponent c) {
            this.c = c;
            this.saved = Cursor.getDefaultCursor();
        }

        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                openBrowser(e.getDescription());
            } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                saved = c.getCursor();
                c.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                c.setCursor(saved);
            }
        }
    }

    private class UrlAction extends LocalizedAction {
        private final String actionKey;

        /**
         * The URL is looked up from the messages only when the action runs, so it follows the
         * current bundles.
         */
        public UrlAction(String label, String actionKey) {
            super(label);
            this.actionKey = actionKey;
        }
        public void actionPerformed(ActionEvent e) {
            openBrowser(Messages.get(actionKey));
        }
    }

    private class HelpMenu extends LocalizedMenu {
        /**
         * The website and memory-help entries always appear. The keyboard-help entry and its
         * separator are added only when the spatial bundle provides the resource key, and About
         * always comes last.
         */
        public HelpMenu() {
            super("mbHelp");
            add(new UrlAction("miWeb", "websiteUrl"));
            add(new UrlAction("miMemory", "helpMemUrl"));
            try {
                Messages.addBundle("de.torrino.ac.view.swing.standard.spatial.ViewSwingSpatialResourceBundle");
                final String keyboardResource = Messages.get("3d.keyboard.commands");
                LocalizedAction view3dHelp = new LocalizedAction("miKeyboard") {
                    public void actionPerformed(ActionEvent e) {
                        JEditorPane help = new JEditorPane();
                        help.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

                        String content;
                        // When the resource is missing, a plain-text message is shown instead of
                        // HTML. A read error opens the error dialog and shows no help window.
                        InputStream in = getClass().getResourceAsStream(keyboardResource);
                        if (in == null) {
                            content = Messages.get("err!HelpNotFound");
                        } else {
                            try {
                                content = TextStreams.readText(in);
                                help.setContentType("text/html");
                            } catch (IOException ex) {
                                onError(ex);
                                return;
                            }
                        }
                        help.setText(content);

                        // Modeless and owned by the frame's window, so the help stays open while
                        // the user keeps working in the view.
                        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(ViewerFrame.this), Messages.get("diaKeyboard"), Dialog.ModalityType.MODELESS);
                        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                        dialog.getContentPane().add(new JScrollPane(help));

                        Box bBox = Box.createHorizontalBox();
                        bBox.add(Box.createHorizontalGlue());
                        JButton bClose = new LocalizedButton("lbClose");
                        bClose.addActionListener(e1 -> dialog.dispose());
                        bBox.add(bClose);
                        bBox.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                        dialog.getContentPane().add(bBox, BorderLayout.SOUTH);

                        setWindowIcons(dialog);
                        dialog.pack();
                        dialog.setVisible(true);
                    }
                };
                addSeparator();
                add(view3dHelp);
            } catch (MissingResourceException ex) {
                Debug.warn(ex);
            }

            addSeparator();
            add(aboutAction);
        }
    }

    private class OptionsMenu extends LocalizedMenu {
        /**
         * Colour, coordinate-system, look-and-feel, font-size and settings entries. component is
         * the popup menu, which font scaling must reach separately.
         */
        public OptionsMenu(Component component) {
            super("mbOptions");
            add(backgroundColor.createMenuItem("miBgToBlack", Color.black, Messages.getLocale()));
            add(backgroundColor.createMenuItem("miBgToWhite", Color.white, Messages.getLocale()));
            add(monochrome.createMenuItem(Messages.getLocale()));
            {
                JMenu subMenu = new LocalizedMenu("mbCs3D");
                add(subMenu);
                subMenu.add(csDisplayed.createMenuItem(Messages.getLocale()));
                subMenu.addSeparator();
                subMenu.add(csPosition.createMenu(Messages.getLocale()));
            }
            addSeparator();
            add(lookAndFeel.createMenu(Messages.getLocale()));
            if ( hiDpiEnabled ) {
                JMenu subMenu = new LocalizedMenu("mbHiDpi");
                add(subMenu);

                LocalizedAction enlarge = new LocalizedAction("miHiDpiEnlarge") {
                    @Override public void actionPerformed(ActionEvent e) {
                        // Steps the font offset by one. Reset below applies the negative of the
                        // current offset; for example, an offset of 3 leads to scaleFonts(-3) and
                        // back to 0.
                        SwingUtils.scaleFonts( 1, new Component[]{ViewerFrame.this, component});
                    }
                };
                LocalizedAction reduce = new LocalizedAction("miHiDpiReduce") {
                    @Override public void actionPerformed(ActionEvent e) {
                        SwingUtils.scaleFonts(-1, new Component[]{ViewerFrame.this, component});
                    }
                };
                LocalizedAction reset = new LocalizedAction("miHiDpiReset") {
                    @Override public void actionPerformed(ActionEvent e) {
                        SwingUtils.scaleFonts(-SwingUtils.getFontSizeOffset(), new Component[]{ViewerFrame.this, component});
                    }
                };

                subMenu.add(enlarge);
                subMenu.add(reduce);
                subMenu.add(reset);
            }

            addSeparator();
            add(settingsAction);

            addSeparator();
            // Export writes all current preferences to XML, and import reads an XML file back and
            // reloads every setting.
            add(exportPrefsAction);
            add(importPrefsAction);
        }
    }
}
