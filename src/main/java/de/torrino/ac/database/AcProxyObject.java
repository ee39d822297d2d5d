/*
 * Wraps an AutoCAD proxy object, a non-graphical counterpart of AcProxyEntity. It routes every
 * short, int, long and string code under the "AcDbProxyObject" subclass to the proxy data
 * property, and binary 310 chunks to the base class. Validation of pre-R13 documents takes the
 * proxy code and flag from "ACAD" XData, using AcProxyEntity's marker tag. A reflectively found
 * converter turns the proxy into a real DxfObject, lazily and at most once, with the result cached
 * in cachedObject.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.diagnostics.Diagnostics;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.Ref;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.EedGroup;

/**
 * Class to support Proxy Objects from Autocad.
 *
 */
public class AcProxyObject extends DxfObject<AcProxyObject>
{
  /**
   * Static method used to convert a proxy object. This is filled
   * only in case there is a converter available, otherwise <code>null</code>
   * is used to avoid unnecessary expensive no-op processing.
   */
  static final Method convertMethod;
  static
  {
    Method n = null;
    try
    {
      // Same lookup as in AcProxyEntity, but for convertProxyObject. A return type that is not a
      // DxfObject subtype leaves convertMethod null.
      n = Class.forName("de.torrino.ac.io.dwg.DwgReader").getMethod("convertProxyObject", AcProxyObject.class);
      if (!DxfObject.class.isAssignableFrom(n.getReturnType()))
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
  private final CopyTarget<AcProxyObject>.ProxyData data =
      new ProxyData((short) 499);

  /**
   * The proxied object, resolved just once.
   */
  private Ref<DxfObject<?>> cachedObject;


  public AcProxyObject(Drawing c)
  {
    super(c);
    // A non-null cache here makes getProxiedObject skip conversion entirely when no converter
    // exists.
    if (convertMethod == null)
    {
      // prepare fast no-op like state
      cachedObject = Ref.nullRef();
    }
  }

  /**
   * Returns the proxy data property.
   * @return the data property, owned by this object.
   */
  @SuppressWarnings("unused")
  public CopyTarget<AcProxyObject>.ProxyData getData()
  {
    return this.data;
  }


  @Override
  protected void copyFrom(CopyTarget n, DatabaseSession q)
  {
    super.copyFrom(n, q);
    final AcProxyObject pe = (AcProxyObject) n;
    this.data.copyFrom(pe.data, q);
  }

  @Override
  public void collectProperties(Consumer pc)
  {
    super.collectProperties(pc);
    this.data.collectProperties(pc);
    // Triggers the lazy conversion on first use. The converted object is added as a property only
    // when conversion yields one.
    final DxfObject<?> proxie = getProxiedObject();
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
  public void accept(DbVisitor q)
  { q.visit(this); }

  /**
   * Always null, so createInstance also yields null for this type.
   */
  public AcProxyObject createEntity(Drawing c)
  {
    // unsupported for this class
    return null;
  }

  /**
   * Factory method.
   */
  protected AcProxyObject makeInstance(Drawing f)
  {
    return new AcProxyObject(f);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion v)
  { return false; }

  @Override
  public String getTypeName()
  { return "ACAD_PROXY_OBJECT"; }

  @Override
  public String getClassName()
  { return "AcDbProxyObject"; }

  @Override
  public Category getCategory()
  { return Category.Unknown; }

  @Override
  public Iterables<EntityType> getDisplayFlags()
  { return EntityType.PROXY_OBJECT; }


  @Override
  public boolean readShort(short code, short value, ParseContext q)
  {
    if ("AcDbProxyObject".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readShort(code, value, q);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext q)
  {
    if ("AcDbProxyObject".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readInt(code, value, q);
  }

  @Override
  public boolean readLong(short code, long value, ParseContext q)
  {
    if ("AcDbProxyObject".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readLong(code, value, q);
  }

  @Override
  public boolean readString(short code, String value, ParseContext q)
  {
    if ("AcDbProxyObject".equals(q.getSubclass()))
    {
      return this.data.read(code, value, q);
    }
    return super.readString(code, value, q);
  }

  @Override
  public boolean readBytes(short code, byte[] value, ParseContext q)
  {
    if ("AcDbProxyObject".equals(q.getSubclass()))
    {
      // Binary 310 chunks go to the base readBytes. Other codes under this subclass go to the
      // proxy data.
      if (code == 310)
        return super.readBytes(code, value, q);
      return this.data.read(code, value, q);
    }
    return super.readBytes(code, value, q);
  }

  @Override
  public void writeDxf(TrackingWriter t)
  {
    // There is no graphics section here, unlike the entity: the header, the proxy data, then
    // writeData.
    writeHeader(t);
    this.data.write(t);
    writeData(t);
  }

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
            if (xt[i].equals(AcProxyEntity.roundTripData))
              break;
          // The code at i + 2 and the flag at i + 3 require i < length - 3. For example, with 5
          // tags and the marker at i = 1, 1 < 2 holds and xt[3] and xt[4] are read.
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
              // A type mismatch in either tag makes validation fail.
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
   * @return A converted object, or {@code null}.
   */
  public DxfObject<?> getProxiedObject()
  {
    // A set cache, including the null Ref from the constructor or from a failed attempt, is
    // returned without invoking the converter.
    if (this.cachedObject != null)
      return cachedObject.get();
    else
    {
      assert convertMethod != null;
      try
      {
        // The converted object gets this proxy via setProxyObject before it is cached, so it can
        // refer back to its source.
        final DxfObject<?> k = (DxfObject) convertMethod.invoke(null, this);
        if (k != null)
          k.setProxyObject(this);
        this.cachedObject = Ref.ref(k);
        return k;
      }
      catch (ClassCastException | IllegalAccessException | InvocationTargetException e1)
      {
        // Failures are logged once and cached as a null result, so there is no retry.
        Debug.debug(e1);
        this.cachedObject = Ref.nullRef();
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
      // The normal lookup runs first with AllowFailure, so it stays silent. The proxied object is
      // the fallback.
      CopyTarget t = super.resolveAs(cl, n.with(LookupOption.AllowFailure));
      if (t != null)
        return t;
    }
    // try the proxied class
    DxfObject<?> k = getProxiedObject();
    if (k != null)
    {
      if (cl.isAssignableFrom(k.getClass()))
        return (CopyTarget) cl.cast(k);
    }
    // Reports only when the caller did not pass AllowFailure. Otherwise null is returned quietly.
    if (!n.contains(LookupOption.AllowFailure))
      Diagnostics.reportUnresolved(getHandleName(), cl);
    return null;
  }

  @Override
  protected AcProxyObject createEmpty(Drawing c)
  {
    return makeInstance(c);
  }

  public CopyTarget createInstance(Drawing c)
  {
    // Delegates to createEntity, which returns null for this class.
    return createEntity(c);
  }
}
