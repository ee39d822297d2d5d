/*
 * Data entity carrying four shaders, read and written after the base fields in the fixed order
 * ambient, diffuse, specular, transparency through Shader.readShader and Shader.write. Its tag is
 * "rh_material-rh_entity" for every version.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class MaterialEntity extends DataEntity
{
	public static final String typeName = hyphenate("rh_material", "rh_entity");
	private Shader ambient;
	private Shader diffuse;
	private Shader specular;
	private Shader transparency;

	public MaterialEntity(AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(int version)
	{
		return typeName;
	}

	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		// Changing this order breaks round-tripping with writeFields.
		ambient = Shader.readShader(in);
		diffuse = Shader.readShader(in);
		specular = Shader.readShader(in);
		transparency = Shader.readShader(in);
	}

	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		Shader.write(out, ambient);
		Shader.write(out, diffuse);
		Shader.write(out, specular);
		Shader.write(out, transparency);
	}
}
