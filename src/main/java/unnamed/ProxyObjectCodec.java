/*
 * Names proxy objects by class, DXF name and type code 0x01F3 and creates an AcProxyObject for the
 * reader's document. Its fields are read by the same proxy-data routine as proxy entities, keyed
 * by the object's handle value.
 */
package unnamed;

import de.torrino.ac.database.AcProxyObject;
import de.torrino.ac.io.dwg.DwgReader;

class ProxyObjectCodec extends DxfObjectReaderBase<AcProxyObject> {
    @Override public String getClassName() {
        return "AcDbProxyObject";
    }

    @Override public String getDxfName() {
        return "ACAD_PROXY_OBJECT";
    }

    @Override public Integer getTypeCode() {
        return 0x01F3;
    }

    @Override
    protected AcProxyObject createObject(DwgReader reader) {
        return new AcProxyObject(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader dwgReader, ReadContext objectDescriptor, AcProxyObject proxy) {
        ProxyEntityCodec.readProxyData(dwgReader, objectDescriptor, proxy.getData(), proxy.getHandle().getValue());
    }
}
