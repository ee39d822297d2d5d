/*
 * Represents a single-line text entity that reports its DXF and class names, dispatches to
 * visitors and, when annotative, exposes per-scale variants built from its TextObjectContextData
 * entries. getStyleTable fetches the scale-keyed context map. getEntityList turns each entry into
 * a ScaledValue that wraps a TextView. scaledView returns a Painter that lays out the text for one
 * scale and rescales it to the current scale. Both depend on isAnnotative and getCurrentScale, and
 * otherwise fall back to base behaviour or null.
 */
package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import unnamed.Countable;
import unnamed.ContextMap;
import unnamed.Lists;
import unnamed.Sink3D;
import unnamed.Transform;

public class TextEntity extends TextEntityBase<TextEntity>
{
  public TextEntity(de.torrino.cad.Drawing doc)
  {
    super(doc);
  }

  @Override
  protected TextEntity createEmpty(de.torrino.cad.Drawing doc)
  {
    return new TextEntity(doc);
  }

  @Override
  protected boolean needsClassEntry(de.torrino.cad.DocumentVersion version)
  {
    return false;
  }

  @Override
  public <S> void accept(EntityContextVisitor<S> visitor, S param)
  {
    visitor.visit(this, param);
  }

  @Override
  public void accept(EntityVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public String getClassName()
  {
    return "AcDbText";
  }


  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType()
  {
    return EntityContextVisitor.TEXT;
  }

  @Override
  public String getDxfName()
  {
    return "TEXT";
  }

  public ContextMap<Scale, TextObjectContextData> getStyleTable()
  {
    return getScaleContexts(TextObjectContextData.class);
  }

  @Override
  public Countable<Entity.ScaledValue<TextEntity, FontHolder>> getEntityList()
  {
    Countable<Entity.ScaledValue<TextEntity, FontHolder>> pa;
    // Non-annotative text has no scaled variants, so the caller gets null rather than an empty
    // list.
    if (!isAnnotative())
    {
      return null;
    }
    final Scale scale = getCurrentScale();
    // Without a current scale, a dirty entity yields two entries built from the layer link: one
    // plain, and one carrying the link's owner and the insert point. A clean entity, or a missing
    // link, yields null.
    if (scale == null)
    {
      if (isDirty())
      {
        final DbRecord.LayerLink entry = getLayer().getLayerLink();
        pa = entry == null ? null
                : Countable.of(new Entity.ScaledValue[]{
                new Entity.ScaledValue<>(this, entry.getLayer(), this),
                new Entity.ScaledValue<>(this, entry.getLayer(), entry.getOwner(), entry.getOwner(), getInsertPoint(), this)
                });
      }
      else
      {
        pa = null;
      }
    }
    else
    {
      ContextMap<Scale, TextObjectContextData> tc = getStyleTable();
      final List<Entity.ScaledValue<TextEntity, FontHolder>> lp;
      // Always-visible text puts the current scale's context first, so the list holds tc.size() +
      // 1 items; with three scale contexts it has four, the first one for the current scale. The
      // assert expects the current scale to have a context.
      if (isAlwaysVisible())
      {
        lp = new ArrayList<>(tc.size() + 1);
        TextObjectContextData contextData = tc.get(scale);
        assert contextData != null;
        lp.add(new Entity.ScaledValue<>(this, new TextView(this, contextData)));
      }
      else
      {
        lp = new ArrayList<>(tc.size());
      }
      // Each scale context becomes one ScaledValue keyed by its own scale and paired with the
      // current scale and with the insert point computed by a TextView over that context.
      Lists.<ContextMap.Entry<Scale, TextObjectContextData>, Entity.ScaledValue<TextEntity, FontHolder>, List<Entity.ScaledValue<TextEntity, FontHolder>>>fillMapped(lp, tc.entries(),
              entry -> {
                TextView context = new TextView(this, entry.getValue());
                return new Entity.ScaledValue<>(this, entry.getKey(), scale, context.getInsertPoint(), context);
              });
      pa = Countable.fromCollection(lp);
    }
    return pa;
  }

  @Override
  public Painter<TextEntity> scaledView(final Scale filter)
  {
    final Scale actual = getCurrentScale();
    // Only annotative text with a current scale gets a per-scale painter. If there is no context
    // for the requested scale, always-visible text falls back to the base view and other text gets
    // null, so it is not drawn.
    if (isAnnotative() && actual != null)
    {
      ContextMap<Scale, TextObjectContextData> ec = getStyleTable();
      final TextObjectContextData styling = ec.get(filter);
      if (styling == null)
      {
        return isAlwaysVisible() ? super.scaledView(filter) : null;
      }
      final TextView context = new TextView(this, styling);
      return new Painter<TextEntity>()
      {
        @Override
        public void draw(Sink3D sink, Transform transform)
        {
          // Layout runs on every draw call; null fragments mean nothing is drawn.
          ProtoText[] fragments = context.toProtoTexts(null);
          if (fragments != null)
          {
            // place the laid out text and adapt it from the filter scale to the current scale
            Transform placement = transform.concat(context.toGeometry(fragments))
                    .concat(Transform.scaling(filter.ratioTo(actual)));
            // All fragments share the single placement transform built above.
            for (ProtoText fragment : fragments)
            {
              fragment.draw(sink, placement, ProtoText.DEFAULT_OPTIONS);
            }
          }
        }
      };
    }
    else
    {
      return super.scaledView(filter);
    }
  }
}
