/*
 * Shows a status line of text next to an optional side component, a box of extra components and a
 * progress bar, and serves as the logger for messages and progress. Log and warn calls send their
 * text to debug output, record it in the message log and show it in the label, using the alert
 * color for warnings. With no text, the label shows the title and optional subtitle. Label text
 * and progress updates go through runOnEdt, which runs them at once on the event dispatch thread
 * and queues them otherwise. Progress values from 0 to 1 map onto a bar scaled to 1000 steps.
 */
package de.torrino.ac.view.swing;

import de.torrino.cad.Document;
import de.torrino.cad.SubProgressLogger;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.LocalizedPanel;

public class StatusPanel extends LocalizedPanel implements Document
    {
    static
        {
        // Registering the bundle at class load makes this package's messages resolvable through
        // Messages before any panel is built.
        Messages.registerBundle( "de.torrino.ac.view.swing.SwingBasicResourceBundle" );
        }

    private final static Color defaultForeground;
    private final static Color warningForeground;

    static
        {

        // Read once at class load from the look and feel active at that time.
        defaultForeground = UIManager.getDefaults().getColor( "Label.foreground" );
        warningForeground = new Color( 128, 0, 0 );
        }

    private Color normalForeground = defaultForeground;
    private Color alertForeground = warningForeground;

    private final JLabel staticLabel;
    @SuppressWarnings( "unused" )
    private final JLabel tempLabel;
    private final JPanel cardPanel;
    private final CardLayout cardLayout;
    private ByteFormat sidePanel;
    private final JProgressBar progressBar;

    private Log messageLog = new Log();

    private final String title;
    private final String subtitle;

    private final Box componentBox;

    //__________________________________________________________________________

    public StatusPanel( final String title, final String subtitle, final JComponent sidePanelComp )
        {
        // Whether a side component exists is decided by null here, so with no side component
        // getSidePanel returns null.
        this( title, subtitle, sidePanelComp, sidePanelComp != null );
        }

    private StatusPanel( final String title, final String subtitle, final JComponent sidePanelComp, final boolean has_sidePanelComp )
        {
        // A null title becomes empty so that getFullTitle never prints null, while a null subtitle
        // is simply left out.
        this.title    = title == null ? "" : title;
        this.subtitle = subtitle;

        this.cardPanel = new JPanel( cardLayout = new CardLayout() );
        this.cardPanel.setBorder( BorderFactory.createEtchedBorder() );
        this.staticLabel = new JLabel();
        this.tempLabel   = new JLabel();
        this.cardPanel.add( this.staticLabel, "STATIC" );
        this.cardPanel.add( this.tempLabel,   "TEMP" );
        this.cardLayout.show( this.cardPanel, "STATIC" );

        // A range of 0 to 1000 lets setProgress express fractions in tenths of a percent.
        this.progressBar = new JProgressBar( 0, 1000 );
        this.progressBar.setBorder( BorderFactory.createEtchedBorder() );
        this.progressBar.setStringPainted( true );
        // A blank string keeps the bar from painting its default percentage text.
        this.progressBar.setString( " " );

        // A local box named like the field, holding the component box, the framed side component
        // and the progress bar from left to right.
        final Box sidePanel = Box.createHorizontalBox();
        this.componentBox = Box.createHorizontalBox();

        this.setLayout( new BorderLayout() );
        this.add( BorderLayout.CENTER, this.cardPanel );
        this.add( BorderLayout.EAST,   sidePanel );
        sidePanel.add( this.componentBox );

        if ( has_sidePanelComp )
            {
            this.sidePanel = new ByteFormat( sidePanelComp );
            final JPanel sidePanelWrapper = new JPanel( new BorderLayout() );
            sidePanelWrapper.add( this.sidePanel, BorderLayout.CENTER );
            sidePanelWrapper.setBorder( BorderFactory.createEtchedBorder() );
            sidePanel.add( sidePanelWrapper );
            }
        sidePanel.add( this.progressBar );
        }

    //__________________________________________________________________________

    private String setMessage( final String txt, final boolean alert, final boolean log )
        {
        // Null text is neither sent to debug output nor logged, but it still updates the label.
        if ( txt != null )
            {
            if ( alert )
                Debug.warn( txt );
            else
                Debug.message( txt );
            }
        if ( log && txt != null )
            this.messageLog.add( txt, alert );

        this.staticLabel.setForeground( alert ? this.alertForeground : this.normalForeground );
        // Non-empty text, or any warning, is shown with a leading space; a plain empty message
        // falls back to the full title, so title "Editor" and subtitle "draft" show " Editor
        // (draft)".
        final String label = alert || txt != null && !txt.isEmpty()
            ? " " + txt
            : " " + getFullTitle();
        runOnEdt( () -> this.staticLabel.setText( label ) );
        return txt;
        }

    //__________________________________________________________________________

    protected String getFullTitle()
        {
        return this.title + (this.subtitle != null ? "  (" + this.subtitle + ")" : "");
        }

    //__________________________________________________________________________

    public ByteFormat getSidePanel()
        {
        return this.sidePanel;
        }

    //__________________________________________________________________________

    public synchronized void clearLog()
        {
        // Replaces the log with a fresh one instead of emptying the old one.
        this.messageLog = new Log();
        }

    @Override
    public String log( final String txt )
        {
        return setMessage( txt, false, true );
        }

    @Override
    public String logKey( final String txt )
        {
        // The key is resolved in the panel's locale and the resulting text is logged.
        return log( Messages.getMessage( txt, getLocale() ) );
        }

    @Override
    public String logFormat( final String txt, final Object... args )
        {
        return log( Messages.formatMessage( getLocale(), txt, args ) );
        }

    @Override
    public String warn( final String txt )
        {
        // Warnings get the localized headWarning prefix, are shown in the alert color and are
        // recorded as alerts.
        return setMessage( Messages.getMessage( "headWarning", getLocale() ) + txt, true, true );
        }

    @Override
    public String warnKey( final String txt )
        {
        return warn( Messages.getMessage( txt, getLocale() ) );
        }

    @Override
    public String warnFormat( final String txt, final Object... args )
        {
        return warn( Messages.formatMessage( getLocale(), txt, args ) );
        }

    @Override
    public void finish()
        {
        }

    @Override
    public void endGroup()
        {
        }

    @Override
    public void logException( final Throwable ex )
        {
        }

    @Override
    public Document subLogger( final String name )
        {
        // The name is ignored; each call returns a new logger relaying to this panel.
        return new SubProgressLogger( this, 0.0, 1.0 );
        }

    @Override
    public void startGroup()
        {
        // Groups are not shown in the status line.
        }

    @Override
    public void setIndeterminate()
        {
        if ( this.progressBar == null )
            return;
        runOnEdt( () -> {
            this.progressBar.setString( " " );
            // Indeterminate mode with a blank string shows activity without any percentage.
            this.progressBar.setIndeterminate( true );
            this.progressBar.setValue( 1 );
            } );
        }

    @Override
    public void setProgress( final double value )
        {
        if ( this.progressBar == null )
            return;
        runOnEdt( () -> {
            this.progressBar.setIndeterminate( false );
            // A value of 0.4567 becomes 457 of 1000 and is shown as "46%", while 0 shows the blank
            // string instead of "0%"; the bar's model clamps values outside the range.
            this.progressBar.setValue( (int)Math.round( value * 1000 ) );
            if ( this.progressBar.getPercentComplete() > 0 )
                this.progressBar.setString( Integer.toString( (int)Math.round( 100 * this.progressBar.getPercentComplete() ) ) + "%" );
            else
                this.progressBar.setString( " " );
            } );
        }

    public void setProgressColor( final Color c )
        {
        runOnEdt( () -> this.progressBar.setForeground( c ) );
        }

    private static void runOnEdt( final Runnable runnable )
        {
        // On the event dispatch thread the update takes effect before this returns, and from other
        // threads it is queued and runs later.
        if ( SwingUtilities.isEventDispatchThread() )
            runnable.run();
        else
            SwingUtilities.invokeLater( runnable );
        }

    //__________________________________________________________________________

    public void addComponent( final JComponent comp, final boolean small )
        {
        if ( small )
            {
            // Inserting the strut and then the component at index 0 puts each small component at
            // the front, followed by its own 4-pixel strut.
            this.componentBox.add( Box.createHorizontalStrut( 4 ), 0 );
            this.componentBox.add( comp, 0 );
            }
        else
            {
            // Other components are appended, each followed by a strut, so small components always
            // stay to the left of them.
            this.componentBox.add( comp );
            this.componentBox.add( Box.createHorizontalStrut( 4 ) );
            }
        }
    }
