/*
 * Describes a remote object by id, checksum, type code and interface names, and carries it across
 * the wire in a hand-written form. writeExternal and readExternal must keep one field order:
 * interface count and names, then type, id and checksum.
 */
package com.dorbevel.server.rmi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Arrays;

public class ObjectInfo
  implements Serializable, Externalizable
{
  long id;
  long checksum;
  int type;

  String[] interfaceNames;
  public static final long serialVersionUID = 2676799332747648088L;

  /**
   * The handler is built from the connection and context alone; none of this object's fields are
   * passed to it.
   */
  public RemoteInvocationHandler createRemoteInvocationHandler(RMIClientConnection connection, RMIContext context)
  {
    return new RemoteInvocationHandler(connection, context);
  }

  public void writeExternal(ObjectOutput output) throws IOException
  {
    // The count is written as a single byte; a null array is sent as 0 and read back as an empty
    // array.
    output.write(this.interfaceNames == null ? 0 : this.interfaceNames.length);
    if (this.interfaceNames != null)
      for (int i = 0; i < this.interfaceNames.length; ++i)
        output.writeUTF(this.interfaceNames[i]);

    output.writeInt(this.type);
    output.writeLong(this.id);
    output.writeLong(this.checksum);
  }

  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
  {
    // read() gives -1 at end of stream, which the range check rejects along with counts over 200.
    int numbers = input.read();
    if ((numbers < 0) || (numbers > 200))
      throw new IOException("Invalid interface count");

    this.interfaceNames = new String[numbers];
    for (int i = 0; i < this.interfaceNames.length; ++i)
      this.interfaceNames[i] = input.readUTF();

    this.type = input.readInt();
    this.id = input.readLong();
    this.checksum = input.readLong();
  }

  public int hashCode()
  {
    // Adds type to the low 32 bits of id: type 3 with id 0x100000005 hashes to 8.
    return (this.type + (int)(this.id & 0xFFFFFFFFFFFFFFFFL));
  }

  public boolean equals(Object obj) {
    if (obj == null || !(getClass().equals(obj.getClass())))
      return false;

    ObjectInfo other = (ObjectInfo)obj;
    // The checksum plays no part in equality. Two infos are equal when their id, type and
    // interface names in order all match; names not filled in (null) match only null.
    return (this.id == other.id) && (this.type == other.type) && Arrays.equals(this.interfaceNames, other.interfaceNames);
  }

  public String toString()
  {
    return "ObjectInfo [" + getContentString() + "]";
  }

  protected String getContentString()
  {
    StringBuffer sb = new StringBuffer("type=");
    sb.append(this.type).append(", id=").append(this.id).append(", checksum=").append(this.checksum);
    sb.append(", interfaces=").append(Arrays.toString(this.interfaceNames));
    return sb.toString();
  }

  public void initObjectInfo(long id, long checksum, int typeID, RMIInterfaceType type)
  {
    this.type = typeID;
    this.checksum = checksum;
    this.id = id;
    // Only a negative type code fills interface names, after initInterfaceTypes readies
    // type.interfaces; otherwise interfaceNames is left as it was.
    if (this.type < 0) {
      type.initInterfaceTypes();
      this.interfaceNames = new String[type.interfaces.length];
      for (int i = 0; i < this.interfaceNames.length; ++i)
        this.interfaceNames[i] = type.interfaces[i].getName();
    }
  }
}
