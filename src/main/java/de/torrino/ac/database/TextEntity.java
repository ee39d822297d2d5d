package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import unnamed.Countable;
import unnamed.ContextMap;
import unnamed.Lists;
import unnamed.Sink3D;
import unnamed.Transform;

/**
 * Text entity whose rendering may vary per annotation scale, using one TextObjectContextData per
 * scale from its style table.
 */
public class TextEntity extends TextEntity2<TextEntity>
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
  protected boolean isAllowed(de.torrino.cad.DocumentVersion version)
  {
    return false;
  }

  @Override
  public <S> void accept(EntityVisitor2<S> visitor, S param)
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
  public EntityVisitor2.EntityTypeName getVisitorType()
  {
    return EntityVisitor2.TEXT;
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

  /**
   * Returns null when the entity is not contextual; without a current scale only the layer entry's
   * parts are produced, if context data exists.
   */
  @Override
  public Countable<ScaledParts.ScaledValue<TextEntity, FontHolder>> getRenderParts()
  {
    Countable<ScaledParts.ScaledValue<TextEntity, FontHolder>> pa;
    if (!isAnnotative())
    {
      return null;
    }
    final Scale scale = getCurrentScale();
    if (scale == null)
    {
      if (hasContextData())
      {
        final DbRecord.LayerLink entry = getLayer().getLayerLink();
        pa = entry == null ? null
                : Countable.of(new ScaledParts.ScaledValue[]{
                new ScaledParts.ScaledValue<>(this, entry.getLayer(), this),
                new ScaledParts.ScaledValue<>(this, entry.getLayer(), entry.getOwner(), entry.getOwner(), getOffset(), this)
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
      final List<ScaledParts.ScaledValue<TextEntity, FontHolder>> lp;
      if (isAlwaysVisible())
      {
        // One extra slot because the current scale's context is added ahead of the per-scale
        // entries.
        lp = new ArrayList<>(tc.size() + 1);
        TextObjectContextData contextData = tc.get(scale);
        // In multi-context mode the current scale must have its own context data.
        assert contextData != null;
        lp.add(new ScaledParts.ScaledValue<>(this, new Context(this, contextData)));
      }
      else
      {
        lp = new ArrayList<>(tc.size());
      }
      // Every table entry becomes one part, offset and scaled relative to the current scale.
      Lists.<RecordTable.Entry<Scale, TextObjectContextData>, ScaledParts.ScaledValue<TextEntity, FontHolder>>fillMapped(lp, tc.entries(),
              entry -> {
                Context context = new Context(this, entry.getValue());
                return new ScaledParts.ScaledValue<>(this, entry.getKey(), scale, context.getOffset(), context);
              });
      pa = Countable.of(lp);
    }
    return pa;
  }

  /**
   * Draws the context data stored for the filter scale; without data, multi-context entities fall
   * back to the base drawable and others draw nothing.
   */
  @Override
  public Drawable<TextEntity> getDrawable(final Scale filter)
  {
    final Scale actual = getCurrentScale();
    if (isAnnotative() && actual != null)
    {
      ContextMap<Scale, TextObjectContextData> ec = getStyleTable();
      final TextObjectContextData styling = ec.get(filter);
      if (styling == null)
      {
        return isAlwaysVisible() ? super.getDrawable(filter) : null;
      }
      final Context context = new Context(this, styling);
      return new Drawable<TextEntity>()
      {
        @Override
        public void draw(Sink3D sink, Transform transform)
        {
          Fragment[] fragments = TextLayout.layout((TextLayoutSource) context, (de.torrino.ac.fonts.FontListener) null);
          if (fragments != null)
          {
            // place the laid out text and adapt it from the filter scale to the current scale
            Transform placement = transform.concat((Transform) context.getTransform(fragments))
                    .concat(Transform.scaling(filter.ratioTo(actual)));
            for (Fragment fragment : fragments)
            {
              fragment.draw(sink, placement, Fragment.DEFAULT_MODE);
            }
          }
        }
      };
    }
    else
    {
      return super.getDrawable(filter);
    }
  }
}
