/*
 * Checks that accept sends each entity to the visitor method for its kind. It uses a proxy visitor
 * that records the names of the abstract methods called.
 */
package de.torrino.ac.database;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.LoaderSettings;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityVisitorBridgeTest {
    @Test
    void entitiesReachTheMethodOfTheirKind() {
        final List<String> calls = new ArrayList<>();
        final InvocationHandler handler = (proxy, method, args) -> {
            // Default methods run their own body, so any routing done inside the interface is
            // followed through to the abstract method it ends in.
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            calls.add(method.getName());
            // Returning null suits only void or reference results; an abstract method that returns
            // a primitive would fail here.
            return null;
        };
        final DrawingEntityVisitor visitor = (DrawingEntityVisitor) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DrawingEntityVisitor.class}, handler);

        final Drawing drawing = Drawing.create(DocumentVersion.DEFAULT, true, null, LoaderSettings.DEFAULT_INSTANCE);
        new Line(drawing).accept(visitor);
        new RotatedDimension(drawing).accept(visitor);
        new Solid3D(drawing).accept(visitor);
        // The rotated dimension arrives at visitDimension, not at a method of its own.
        assertEquals(List.of("visitLine", "visitDimension", "visitSolid3d"), calls);
    }
}
