package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * This action sets and unsets a memorized boolean state instead of calling a
 * task once.
 */
public abstract class AbstractActivatableAction implements ToolbarItem
{
    /**
     * Default constructor.
     * It keeps the attributes of a desactivated and enabled state.
     */
    public AbstractActivatableAction()
    {
        // Field initializers run before this body, so properties and changeSupport already exist
        // here. isActive and isEnabled unbox these entries, so both keys must always hold a
        // Boolean.
        storeProperty("ACTIVATION", Boolean.FALSE);
        storeProperty("ENABLE", Boolean.TRUE);
    }

    /**
     * Return a button showing the current state (enabled, disabled,
     * (de)activated).
     *
     * @see de.torrino.gimmicks.swing.StateToggleButton#StateToggleButton(de.torrino.gimmicks.swing.ToolbarItem)
     */
    @Override
    public JComponent[] getToolBarComponents(final JToolBar toolBar)
    {
        StateToggleButton toggle = new StateToggleButton(this);
        toolBar.add(toggle);
        return new JComponent[] { toggle };
    }

    @Override
    public JComponent[] getToolBarComponentsForRow(final JToolBar toolBar, final int index)
    {
        StateToggleButton toggle = new StateToggleButton(this);
        toolBar.add(toggle, null, index);
        return new JComponent[] { toggle };
    }

    @Override
    public void setGroup(final StateGroup group) { guard = group; }

    /**
     * Add a property change listener.
     *
     * @param listener Listener to add
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) { changeSupport.addPropertyChangeListener(listener); }

    @Override
    public void addNamedListener(String name, PropertyChangeListener listener) { changeSupport.addPropertyChangeListener(name, listener); }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) { changeSupport.removePropertyChangeListener(listener); }

    @Override
    public boolean isStateful() {
        // Only ever activates and never toggles back. Returns false only when the group refuses,
        // and true if the action was already active.
        if (!isActive()) {
            if (guard != null && !guard.isStateEnabled(this)) return false;
            storeProperty("ACTIVATION", Boolean.TRUE);
        }
        return true;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The result is ignored. A refused activation leaves the state unchanged.
        isStateful();
    }

    @Override
    public boolean isActive() {
        return ((Boolean) properties.get("ACTIVATION")).booleanValue();
    }

    @Override
    public void deactivate() {
        // Deactivation does not consult the group.
        if (isActive()) storeProperty("ACTIVATION", Boolean.FALSE);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // An unchanged state is ignored. Otherwise the group, when set, may veto the change.
        if (isEnabled() != enabled) {
            if (guard == null || guard.canDisable(this, enabled)) {
                storeProperty("ENABLE", enabled ? Boolean.TRUE : Boolean.FALSE);
                changeSupport.firePropertyChange("enabled", !enabled, enabled);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return ((Boolean) properties.get("ENABLE")).booleanValue();
    }

    @Override
    public Object getValue(String key) { return properties.get(key); }

    @Override
    public void showPopupMenu(Component invoker, int x, int y) {
        // nothing to do, override for specific behaviour
    }

    @Override
    public void putValue(String key, Object value) {
        Object old = getValue(key);

        if (old != value || old != null && !old.equals(value)) {
            properties.put(key, value);
            changeSupport.firePropertyChange(key, old, value);
        }
    }

    @Override
    public boolean isDefault() { return false; }

    @Override
    public void refresh() {
        // empty implementation
    }

    /**
     * Set the value of the property with the given name, notifying
     * any listeners if the value has changed.
     * <P>
     * The activation and enable properties cannot be set this way.
     *
     * @param key   The name of the property
     * @param value The new value for the property
     * @see #getValue
     */
    protected void setProperty(String key, Object value) {
        Object old = getValue(key);
        // The two state keys are reserved for their dedicated methods, which also involve the
        // group.
        if ("ACTIVATION".equals(key) || "ENABLE".equals(key))
            throw new RuntimeException("Don't set property " + key + " via setProperty(). Use dedicated method instead.");

        // Stores and notifies only when the value differs by identity and by equals. Null on one
        // side counts as a change; null on both does not.
        if (old != value && (value == null || old == null || !value.equals(old))) {
            properties.put(key, value);
            changeSupport.firePropertyChange(key, old, value);
        }
    }

    private void storeProperty(String key, Object value) {
        // Stores and fires unconditionally. PropertyChangeSupport itself drops the event when old
        // and new are equal and non-null.
        Object old = getValue(key);
        properties.put(key, value);
        changeSupport.firePropertyChange(key, old, value);
    }

    /**
     * Optional group consulted on activation and on enabling. Null means no restriction.
     */
    protected StateGroup guard;
    /**
     * This field keeps the object used to notify registered properties.
     */
    protected final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /**
     * The properties of this action
     */
    protected final Map<String, Object> properties = new HashMap<String, Object>();
}
