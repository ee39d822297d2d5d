/*
 * Wraps an AutoCAD proxy entity: it keeps the raw proxy data, plays stored proxy graphics when
 * drawn, and can turn itself into a real entity. Reading routes group codes under the
 * "AcDbProxyEntity" subclass to the data property, except sizes for proxy graphics, which are
 * stored in the parse context under "BINARY_310". In pre-R13 documents, validation also takes the
 * proxy code and flag from "ACAD" XData. Conversion goes through a converter found by reflection.
 * The first call to getProxiedEntity runs it, and the result, or a null result on failure, is
 * cached in cachedEntity.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.CompletionMode;
import de.torrino.ac.diagnostics.Diagnostics;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import unnamed.ProxyDataReader;
import unnamed.ParseContext;
import unnamed.EntityRenderer;
import unnamed.Ref;
import unnamed.Sink3D;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.EedGroup;

/**
 * Class to support Proxy Entities from Autocad.
 *
 */
public class AcProxyEntity extends Entity<AcProxyEntity>
{
  /**
   * Static method used to convert a proxy entity. This is filled
   * only in case there is a converter available, otherwise <code>null</code>
   * is used to avoid unnecessary expensive no-op processing.
   */
  static final Method convertMethod;
  /**
   * Looks up the optional DwgReader converter once per class load. A missing reader class is
   * ignored silently, while a missing method is logged. In both cases convertMethod stays null.
   */
  static
  {
    Method n = null;
    try
    {
      n = Class.forName("de.torrino.ac.io.dwg.DwgReader").getMethod("convertProxyEntity", AcProxyEntity.class);
      // A converter whose return type is not an Entity subtype is discarded, so the cast in
      // getProxiedEntity can rely on an Entity-compatible result.
      if (!Entity.class.isAssignableFrom(n.getReturnType()))
        n = null;
    }
    catch (ClassNotFoundException ignored) { } catch (NoSuchMethodException e)
    {
      Debug.debug(e);
    }
    convertMethod = n;
  }

  /**
   * Proxy data property.
   */
  private final CopyTarget<AcProxyEntity>.ProxyData data =
      new ProxyData((short) 498);

  /**
   * The proxied entity, resolved just once.
   */
  private Ref<Entity<?>> cachedEntity;

  public AcProxyEntity(Drawing c)
  {
    super(c);
    // With no converter, cachedEntity is set to a non-null Ref here, so getProxiedEntity returns
    // from its cache and never reaches the assert or the reflective invoke.
    if (convertMethod == null)
    {
      // prepare fast no-op like state
      cachedEntity = Ref.nullRef();
    }
  }

  /**
   * Returns the proxy data property.
   * @return the data property, owned by this object.
   */
  @SuppressWarnings("unused")
  public CopyTarget<AcProxyEntity>.ProxyData getData()
  {
    return this.data;
  }


  @Override
  protected void copyFrom(CopyTarget n, DatabaseSession q)
  {
    super.copyFrom(n, q);
    final AcProxyEntity pe = (AcProxyEntity) n;
    this.data.copyFrom(pe.data, q);
  }

  @Override
  public void collectProperties(Consumer pc)
  {
    super.collectProperties(pc);
    this.data.collectProperties(pc);
    // The first property collection triggers the reflective conversion. An extra property is added
    // only when the conversion yields an entity.
    final Entity<?> proxie = getProxiedEntity();
    if (proxie != null)
      pc.accept(PropertyFactory.create("AcHandledEntity:DwgProxy:data", proxie, proxie));
  }

  @Override
  protected void collectHandles(CopyVisitor cv)
  {
    super.collectHandles(cv);
    this.data.accept(cv);
  }

  @Override
  public void accept(EntityVisitor r)
  {
    r.visit(this);
  }

  @Override
  public String getDxfName()
  {
    return "ACAD_PROXY_ENTITY";
  }

  @Override
  public void drawWith(Sink3D sink, Transform t, CompletionMode dc, boolean stop)
  {
    // Proxy graphics are replayed only when stop is true. If there is no graphics object, nothing
    // is drawn.
    if (stop)
    {
      ProxyDataReader q = getProxyGraphicsObject();
      if (q != null)
      {
        q.playTo(new EntityRenderer(this, sink, t, dc));
      }
    }
  }

  /**
   * Factory method.
   */
  protected AcProxyEntity makeInstance(Drawing f)
  {
    return new AcProxyEntity(f);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion v)
  { return false; }

  @Override
  public Category getCategory()
  { return Category.Substantial; }

  @Override
  public Iterables<EntityType> getDisplayFlags()
  { return EntityType.PROXY_ENTITY; }

  @Override
  public String getClassName()
  { return "AcDbProxyEntity"; }


  @Override
  public boolean readShort(short code, short value, ParseContext q)
  {
    if ("AcDbProxyEntity".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readShort(code, value, q);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext q)
  {
    if ("AcDbEntity".equals(q.getSubclass()))
    {
      // Under the AcDbEntity subclass, code 92 is consumed and discarded so the base class does
      // not handle it.
      if (code == 92)
      {
        // ignored here
        return true;
      }
    }
    if ("AcDbProxyEntity".equals(q.getSubclass()))
    {
      if (code == 92)
      {
        // A negative size is logged and dropped, but the method still returns true, so the code is
        // never passed on.
        if (value < 0)
          Debug.debug("Proxy graphics too large: %0", value);
        else
          q.store(this, "BINARY_310", new ProxyGraphicsData(this, value));
        return true;
      }
      return this.data.read(code, value, q);
    }
    return super.readInt(code, value, q);
  }

  @Override
  public boolean readLong(short code, long value, ParseContext q)
  {
    if ("AcDbProxyEntity".equals(q.getSubclass()))
    {
      if (code == 160)
      {
        // The long size must fit in 0..Integer.MAX_VALUE before it is narrowed to int. For
        // example, 3000000000 is logged and skipped, while 4096 creates a ProxyGraphicsData of
        // size 4096.
        if (value < 0 || value > Integer.MAX_VALUE)
          Debug.debug("Proxy graphics too large: %0", value);
        else
          q.store(this, "BINARY_310", new ProxyGraphicsData(this, (int) value));
        return true;
      }
      return this.data.read(code, value, q);
    }
    return super.readLong(code, value, q);
  }

  @Override
  public boolean readString(short code, String value, ParseContext q)
  {
    if ("AcDbProxyEntity".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readString(code, value, q);
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext q)
  {
    if ("AcDbEntity".equals(q.getSubclass()))
    {
      // Binary 310 chunks under AcDbEntity are swallowed. Under AcDbProxyEntity they go to the
      // base readBytes instead of the data property.
      if (code == 310)
      {
        // ignored here
        return true;
      }
    }
    if ("AcDbProxyEntity".equals(q.getSubclass()))
    {
      if (code == 310)
        return super.readBytes(code, value, q);
      return this.data.read(code, value, q);
    }
    return super.readBytes(code, value, q);
  }

  @Override
  public void writeDxf(TrackingWriter t)
  {
    // Order matters for output: the entity header and subclass marker come first, then the proxy
    // graphics, then the proxy data, then writeData.
    writeEntity(t, "AcDbProxyEntity", false, null, true);
    writeProxyGraphics(t);
    this.data.write(t);
    writeData(t);
  }

  @Override
  public void accept(EntityContextVisitor q, Object ctx)
  {
    q.visit(this, ctx);
  }

  /**
   * Marker tag also used by AcProxyObject to locate the round-trip values in "ACAD" XData.
   */
  static final Tag roundTripData =
      new StringValue((short) 1000, "AcadProxyRoundTripData");
  @Override
  public boolean validate(ParseContext q)
  {
    if (super.validate(q))
    {
      // now read proxy information from attached "ACAD" XData
      if (!getDocument().supports(DocumentVersion.R13))
      {
        EedGroup ad = getXData("ACAD");
        if (ad != null)
        {
          Tag[] xt = ad.getCodes(false);
          int i = 0;
          for (; i < xt.length; ++i)
            if (xt[i].equals(roundTripData))
              break;
          // This needs i + 3 to be a valid index. With 6 tags and the marker at i = 2, 2 < 3
          // holds, and the code is read from xt[4] and the flag from xt[5]. If the marker is
          // absent, i equals the length and the test fails.
          if (i < xt.length - 3)
          {
            // found: the code is at "i + 2" and the flag at "i + 3"
            try
            {
              this.data.setCode(xt[i + 2].getInt());
              this.data.setFlag(xt[i + 3].getBoolean());
            }
            catch (Throwable e)
            {
              Debug.debug(e);
              // Any failure to read the int or boolean, such as a tag of the wrong type, makes
              // validation fail instead of leaving partial values.
              return false;
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Attempts to convert the proxy into another (correct) object.
   *
   * @return A converted entity, or {@code null}.
   */
  public Entity<?> getProxiedEntity()
  {
    // A non-null cache means conversion was already tried, or is disabled by the constructor. In
    // that case the cached value is returned without converting again.
    if (this.cachedEntity != null)
      return cachedEntity.get();
    else
    {
      assert convertMethod != null;
      try
      {
        // The converter is invoked statically with this proxy. A non-null result is bound back to
        // this proxy before it is cached.
        final Entity<?> e = (Entity) convertMethod.invoke(null, this);
        if (e != null)
          e.bindProxy(this);
        this.cachedEntity = Ref.ref(e);
        return e;
      }
      catch (ClassCastException | IllegalAccessException | InvocationTargetException e1)
      {
        Debug.debug(e1);
        // A failed conversion is cached as a null Ref, so later calls return null without retrying
        // or logging again.
        this.cachedEntity = Ref.nullRef();
        return null;
      }
    }
  }

  @Override
  public CopyTarget resolveAs(Class cl, Iterables n)
  {
    // usual resolve real class, if we're not interested in a forced resolve
    if (!n.contains(LookupOption.ResolveProxy))
      return super.resolveAs(cl, n);
    // first try the real class
    {
      // AllowFailure is added so the base lookup returns null instead of reporting. The report is
      // then made at most once, below.
      CopyTarget t = super.resolveAs(cl, n.with(LookupOption.AllowFailure));
      if (t != null)
        return t;
    }
    // try the proxied class
    Entity e = getProxiedEntity();
    // The proxied entity is returned only if it is an instance of the requested class.
    if (e != null)
    {
      if (cl.isAssignableFrom(e.getClass()))
        return (CopyTarget) cl.cast(e);
    }

    // Unresolved lookups are reported only when the caller did not allow failure.
    if (!n.contains(LookupOption.AllowFailure))
      Diagnostics.reportUnresolved(getHandleName(), cl);
    return null;
  }

  @Override
  protected AcProxyEntity createEmpty(Drawing c)
  {
    return makeInstance(c);
  }
}
