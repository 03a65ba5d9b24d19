// Stand-in for CIT Resewn's per-stack cache, which CIT Resewn attaches to every ItemStack.
package shcm.shsupercm.fabric.citresewn.cit;

public class CITCache {
}
