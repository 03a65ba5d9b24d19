// Stand-in for CIT Resewn's config: how long a CIT lookup may be reused, in milliseconds.
package shcm.shsupercm.fabric.citresewn.config;

public class CITResewnConfig {
    public static CITResewnConfig INSTANCE = new CITResewnConfig();

    public int cache_ms = 50;
}
