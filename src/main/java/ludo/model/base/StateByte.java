/*
 * Packs bits into bytes lowest bit first and writes each full byte to a buffer. close writes any
 * partial byte, padded with zeros.
 */
package ludo.model.base;

import java.io.ByteArrayOutputStream;

public class StateByte
{
ByteArrayOutputStream baos=new ByteArrayOutputStream();
byte by;
int count;

public boolean putBit(boolean b)
{
if(b) by|=1<<count;
if(++count == 8) writeBy();
return b;
}

private void writeBy()
{try{baos.write(new byte[]{by});} catch(Exception e){}; by=0; count=0;}

public byte[] close()
{if(count > 0) writeBy(); return baos.toByteArray();}

public void putInt(int value,int bits)
{
// Writes the low bits of value, lowest first; e.g. 6 with 3 bits puts 0, 1, 1.
for(int i=0; i < bits; ++i, value/=2) putBit(value%2 == 1);
}
}
