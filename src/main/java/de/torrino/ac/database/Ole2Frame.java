package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A frame of an OLE 2.0 object.
 */

@SuppressWarnings("WeakerAccess")
public class Ole2Frame extends OleObject<Ole2Frame> {
	private int frameFlags;
    private boolean linked;
	
	protected Ole2Frame(Drawing drawing) {
		super(drawing);
	}
    
    @Override
    protected Ole2Frame createEmpty(Drawing drawing) {
        return new Ole2Frame(drawing);
    }

	@Override
	public boolean readShort(short code, short value, ParseContext context) {
		switch (code) {
        case 71:
            frameFlags = value;
            return true;
        case 72:
            // Any nonzero value counts as linked, and it is written back as a boolean under code
            // 72.
            linked = value != 0;
            return true;
		default:
			return super.readShort(code, value, context);
		}
	}

	@Override
	public boolean readDouble(short code, double value, ParseContext context) {
		// Corner coordinates are consumed and dropped here, because getUpperLeft and getLowerRight
		// read them from the presentation data instead. These codes still return true so the
		// superclass never sees them.
		switch (code) {
		case 10: // X coordinate of upper-left corner of frame
			break;
		case 20: // Y coordinate of upper-left corner of frame
			break;
		case 30: // Z coordinate of upper-left corner of frame
			break;
		case 11: // X coordinate of lower-right corner of frame
			break;
		case 21: // Y coordinate of lower-right corner of frame
			break;
		case 31: // Z coordinate of lower-right corner of frame
			break;
		default:
			return super.readDouble(code, value, context);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see de.torrino.ac.database.OleObject#writeBody(unnamed.TrackingWriter)
	 */
	@Override
	protected void writeBody(TrackingWriter writer) {
        // The corners come from the presentation data header rather than from codes 10 to 31. So
        // the frame body is written only once at least 128 bytes of that data are present.
        if (hasPreview()) {
            writer.writeString(3, getApplicationName());
            writer.writePoint(10, getUpperLeft());
            writer.writePoint(11, getLowerRight());
            writer.writeInt(71, frameFlags);
            writer.writeBoolean(72, linked);
        }
	}


	@Override
	public String getDxfName() {
		return "OLE2FRAME";
	}

	@Override
	protected boolean needsClassEntry(DocumentVersion version) {
		// Needs a class entry in every document version.
		return true;
	}

	@Override
	public String getClassName() {
		return "AcDbOle2Frame";
	}

	@Override
	public <S> void accept(EntityContextVisitor<S> visitor, S state) {
        visitor.visit(this, state);
	}
    
    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.OLE2FRAME;
    }
    
    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

	@Override
	public Category getCategory() {
		return Category.Substantial;
	}	

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return EntityType.everything;
	}

}
