/*
 * Reads a material object: name, description, ambient, diffuse and specular channels, gloss,
 * refraction and translucence values, and six texture maps. Each map is parsed by readMap, which
 * reads its settings, a 4x4 transform through readMatrix and a source, skipping any procedural
 * source data it does not keep. Two system properties, both false by default, control a test
 * exception and the skipping of trailing values. printLine traces stream positions along the way.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.Material;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.ImageUtils;

class MaterialReader extends DxfObjectReaderBase<Material>
{
    /**
     * Read once when the class loads; setting crash.material to true makes every material read
     * throw before any field is read.
     */
    private static final boolean crashTesting = ImageUtils.getBooleanProperty("crash.material", false);
    /**
     * Enables skipping the trailing values in readFields and is off by default.
     */
    private static final boolean unknownMaterialFlag = ImageUtils.getBooleanProperty("dwg.material.unknown", false);

    @Override
    protected Material createObject(DwgReader reader) {
        return reader.newMaterial();
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, Material material) {
        // Stream positions are logged at the start, after the known fields and at the end, which
        // shows how far each part of the read advanced.
        reader.printLine("// MATERIAL Internal Data Start: " + reader.getStreamPosition());
        if (crashTesting)
            throw new UnexpectedGroupException("Just for testing!");
        material.setName(reader.readStringB());
        material.setDescription(reader.readStringB());
        // Any nonzero byte enables the channel.
        material.setAmbientEnabled(reader.readRawChar() != 0);
        material.setAmbientFactor(reader.readDouble());
        // The color int is in the stream only when isAmbientOverridden is true after the values
        // just set; the diffuse and specular colors follow the same rule.
        if (material.isAmbientOverridden())
            material.setAmbientColor(AciColor.fromShortcut(reader.readInt()));
        material.setDiffuseEnabled(reader.readRawChar() != 0);
        material.setDiffuseFactor(reader.readDouble());
        if (material.isDiffuseOverridden())
            material.setDiffuseColor(AciColor.fromShortcut(reader.readInt()));
        // Maps are read interleaved with the channels in this exact stream order: the ambient map
        // comes after the diffuse color, and the diffuse map after the specular color.
        readMap(reader, material.getAmbientMap());
        material.setSpecularEnabled(reader.readRawChar() != 0);
        material.setSpecularFactor(reader.readDouble());
        if (material.isSpecularOverridden())
            material.setSpecularColor(AciColor.fromShortcut(reader.readInt()));
        readMap(reader, material.getDiffuseMap());
        material.setGlossFactor(reader.readDouble());
        readMap(reader, material.getSpecularMap());
        material.setRefractionIndex(reader.readDouble());
        readMap(reader, material.getBumpMap());
        readMap(reader, material.getRefractionMap());
        material.setTranslucenceFactor(reader.readDouble());
        readMap(reader, material.getNormalMap());
        reader.printLine("// MATERIAL after known items:" + reader.getStreamPosition());
        // Five trailing values are skipped only when the property is set and the reader has the
        // object-count flag.
        if (unknownMaterialFlag && reader.hasObjectCount()) {
            // skip values which are not evaluated
            reader.readDouble();
            reader.readDouble();
            reader.readDouble();
            reader.readInt();
            reader.readInt();
        }
        reader.printLine("// MATERIAL @ Read End: " + reader.getStreamPosition());
    }

    /**
     * Sixteen doubles, in stream order, form the matrix; an identity result is replaced by the
     * shared Transform.IDENTITY.
     */
    private static Transform readMatrix(DwgReader reader) {
        double d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16;
        d1 = reader.readDouble();
        d2 = reader.readDouble();
        d3 = reader.readDouble();
        d4 = reader.readDouble();
        d5 = reader.readDouble();
        d6 = reader.readDouble();
        d7 = reader.readDouble();
        d8 = reader.readDouble();
        d9 = reader.readDouble();
        d10 = reader.readDouble();
        d11 = reader.readDouble();
        d12 = reader.readDouble();
        d13 = reader.readDouble();
        d14 = reader.readDouble();
        d15 = reader.readDouble();
        d16 = reader.readDouble();
        Matrix4 matrix = new Matrix4(d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16);
        return matrix.isIdentity() ? Transform.IDENTITY : matrix;
    }

    private static void readMap(DwgReader reader, Material.Map map) {
        map.setIntensity(reader.readDouble());
        // Projection, wrap and filter are single raw chars mapped by fromCode.
        map.setProjection(Material.Projection.fromCode(reader.readRawChar()));
        map.setWrap(Material.Wrap.fromCode(reader.readRawChar()));
        map.setFilter(Material.Filter.fromCode(reader.readRawChar()));
        map.setTransform(readMatrix(reader));
        // Read source
        map.setSource(Material.Source.fromCode(reader.readRawChar(), Material.Source.CurrentScene));
        switch (map.getSource()) {
        case ImageFile:
            map.setFileName(reader.readStringB());
            break;
        case OtherSource:
            // skip procedural source data which is not evaluated
            switch (reader.readRawShort()) {
            case 0:
                reader.readRawChar();
                reader.readDouble();
                reader.readInt();
                reader.readRawChar();
                reader.readDouble();
                reader.readInt();
                reader.readDouble();
                reader.readDouble();
                reader.readDouble();
                return;
            case 1:
                reader.readRawChar();
                reader.readDouble();
                reader.readInt();
                reader.readRawChar();
                reader.readDouble();
                reader.readInt();
                reader.readDouble();
                reader.readDouble();
                return;
            default:
                return;
            }
        default:
            break;
        }
    }

    @Override
    public String getDxfName() {
        return "MATERIAL";
    }

    @Override
    public String getClassName() {
        return "AcDbMaterial";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
