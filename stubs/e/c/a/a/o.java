// Stand-in for the obfuscated blankj RomUtils (e.c.a.a.o): the ROM name arrays whose first entry names the ROM
// (Huawei, Vivo - the FtFeature notch -, Xiaomi - the notch property -, Oppo) and getRomInfo(); hands on to
// com.blankj.utilcode.util.RomUtils.
package e.c.a.a;

import com.blankj.utilcode.util.RomUtils;

public class o {
    public static final String[] a_4 = {"huawei"};
    public static final String[] b = {"vivo"};
    public static final String[] c = {"xiaomi"};
    public static final String[] d = {"oppo"};

    /** RomUtils.RomInfo: a_4 is the ROM name. */
    public static class RomInfo {
        public final String a_4;

        public RomInfo(String name) {
            this.a_4 = name;
        }
    }

    public static RomInfo a() {
        return new RomInfo(RomUtils.getRomInfo().getName());
    }
}
