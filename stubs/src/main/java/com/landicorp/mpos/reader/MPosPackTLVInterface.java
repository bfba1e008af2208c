// Stand-in for the Landi reader SDK's MPosPackTLVInterface: a model that packs itself into TLVs for the reader.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.util.BERTLV;

import java.util.List;

public interface MPosPackTLVInterface {

    List<BERTLV> toTLVs() throws Exception;
}
