/*
 * Gives the program one shared table of fixed numbers. The scalar int fields hold small positions
 * that count up from zero in runs, and the int array fields hold lists of larger ids. The static
 * initializer below assigns every field exactly once, as Java requires for these blank finals, and
 * builds each array at that moment. Nothing is computed or looked up later; readers take values
 * straight from the public fields. The only ordering rule is Java class initialization: the first
 * read of any field from another class runs the whole initializer, so each array exists before any
 * value is seen.
 */
package app.resourceids;

// Attribute indices and attribute id arrays used when reading styled view attributes.
public final class ResourceIds {
    /**
     * Each scalar here is a blank final assigned in the static block rather than at its
     * declaration, so none is a compile-time constant. It cannot serve as a switch case label, and
     * other classes read its value at run time instead of copying it in when they compile. A
     * changed number below therefore reaches every reader once this class is rebuilt, without
     * rebuilding those readers. Many fields share a value, and zero alone goes to dozens of them,
     * because each run of names restarts its count.
     */
    public static final int A0;
    public static final int A1;
    public static final int A2;
    public static final int A3;
    public static final int A4;
    public static final int A5;
    public static final int A7;
    public static final int A8;
    public static final int A9;
    public static final int Aa;
    public static final int Ab;
    public static final int B0;
    public static final int B1;
    public static final int B2;
    public static final int B3;
    public static final int B4;
    public static final int B5;
    public static final int B7;
    public static final int B8;
    public static final int B9;
    public static final int Ba;
    public static final int Bb;
    public static final int C1;
    public static final int C2;
    public static final int C3;
    public static final int C4;
    public static final int C5;
    public static final int C6;
    public static final int C7;
    public static final int C8;
    public static final int C9;
    public static final int Ca;
    public static final int Cb;
    public static final int D0;
    public static final int D1;
    public static final int D2;
    public static final int D3;
    public static final int D4;
    public static final int D5;
    public static final int D6;
    public static final int D7;
    public static final int D8;
    public static final int D9;
    public static final int Da;
    public static final int Db;
    public static final int E0;
    public static final int E1;
    public static final int E2;
    public static final int E4;
    public static final int E5;
    public static final int E6;
    public static final int E7;
    public static final int E8;
    public static final int E9;
    public static final int Ea;
    public static final int Eb;
    /**
     * F through Z form one run that counts 0 to 20 in letter order, so F = 0, K = 5 and Z = 20.
     * The lowercase single letters keep counts of their own, so F and l both hold 0 although they
     * sit in different runs.
     */
    public static final int F;
    public static final int F0;
    public static final int F1;
    public static final int F2;
    public static final int F3;
    public static final int F4;
    public static final int F5;
    public static final int F6;
    public static final int F7;
    public static final int F8;
    public static final int F9;
    public static final int Fa;
    public static final int Fb;
    public static final int G;
    public static final int G1;
    public static final int G2;
    public static final int G4;
    public static final int G5;
    public static final int G6;
    public static final int G7;
    public static final int G8;
    public static final int G9;
    public static final int Ga;
    public static final int Gb;
    public static final int H;
    public static final int H0;
    public static final int H1;
    public static final int H2;
    public static final int H3;
    public static final int H4;
    public static final int H5;
    public static final int H7;
    public static final int H8;
    public static final int H9;
    public static final int Ha;
    public static final int Hb;
    public static final int I;
    public static final int I0;
    public static final int I1;
    public static final int I2;
    public static final int I3;
    public static final int I4;
    public static final int I5;
    public static final int I6;
    public static final int I7;
    public static final int I8;
    public static final int I9;
    public static final int Ia;
    public static final int Ib;
    public static final int J;
    public static final int J0;
    public static final int J1;
    public static final int J2;
    public static final int J4;
    public static final int J6;
    public static final int J7;
    public static final int J9;
    public static final int Ja;
    public static final int Jb;
    public static final int K;
    public static final int K0;
    public static final int K1;
    public static final int K2;
    public static final int K4;
    public static final int K6;
    public static final int K8;
    public static final int Ka;
    public static final int Kb;
    public static final int L;
    public static final int L0;
    public static final int L1;
    public static final int L2;
    public static final int L4;
    public static final int L5;
    public static final int L6;
    public static final int L8;
    public static final int La;
    public static final int Lb;
    public static final int M;
    public static final int M0;
    public static final int M1;
    public static final int M2;
    public static final int M3;
    public static final int M4;
    public static final int M5;
    public static final int M6;
    public static final int M8;
    public static final int Mb;
    public static final int N;
    public static final int N0;
    public static final int N1;
    public static final int N2;
    public static final int N3;
    public static final int N4;
    public static final int N5;
    public static final int N6;
    public static final int N8;
    public static final int Na;
    public static final int Nb;
    public static final int O;
    public static final int O0;
    public static final int O1;
    public static final int O2;
    public static final int O3;
    public static final int O5;
    public static final int O6;
    public static final int O8;
    public static final int Ob;
    public static final int P;
    public static final int P0;
    public static final int P1;
    public static final int P2;
    public static final int P4;
    public static final int P5;
    public static final int P6;
    public static final int P8;
    public static final int Pa;
    public static final int Pb;
    public static final int Q;
    public static final int Q0;
    public static final int Q1;
    public static final int Q4;
    public static final int Q6;
    public static final int Q7;
    public static final int Q8;
    public static final int Qa;
    public static final int Qb;
    public static final int R;
    public static final int R0;
    public static final int R1;
    public static final int R2;
    public static final int R4;
    public static final int R5;
    public static final int R6;
    public static final int R8;
    public static final int R9;
    public static final int Ra;
    public static final int Rb;
    public static final int S;
    public static final int S0;
    public static final int S1;
    public static final int S2;
    public static final int S4;
    public static final int S5;
    public static final int S6;
    public static final int S7;
    public static final int S8;
    public static final int Sa;
    public static final int Sb;
    public static final int T;
    public static final int T0;
    public static final int T1;
    public static final int T6;
    public static final int T7;
    public static final int T9;
    public static final int Ta;
    public static final int Tb;
    public static final int U;
    public static final int U0;
    public static final int U1;
    public static final int U4;
    public static final int U5;
    public static final int U6;
    public static final int U8;
    public static final int U9;
    public static final int Ua;
    public static final int Ub;
    public static final int V;
    public static final int V0;
    public static final int V1;
    public static final int V3;
    public static final int V4;
    public static final int V5;
    public static final int V6;
    public static final int V8;
    public static final int V9;
    public static final int Va;
    public static final int Vb;
    public static final int W;
    public static final int W0;
    public static final int W1;
    public static final int W3;
    public static final int W4;
    public static final int W8;
    public static final int Wa;
    public static final int Wb;
    public static final int X;
    public static final int X0;
    public static final int X1;
    public static final int X3;
    public static final int X4;
    public static final int X5;
    public static final int X6;
    public static final int X7;
    public static final int X8;
    public static final int X9;
    public static final int Xa;
    public static final int Xb;
    public static final int Y;
    public static final int Y0;
    public static final int Y4;
    public static final int Y5;
    public static final int Y6;
    public static final int Y8;
    public static final int Y9;
    public static final int Ya;
    public static final int Yb;
    public static final int Z;
    public static final int Z0;
    public static final int Z1;
    public static final int Z4;
    public static final int Z5;
    public static final int Z6;
    public static final int Z7;
    public static final int Z9;
    public static final int Za;
    public static final int Zb;
    public static final int a0;
    public static final int a1;
    public static final int a2;
    public static final int a5;
    public static final int a6;
    public static final int a7;
    public static final int a9;
    public static final int aa;
    public static final int ab;
    public static final int ac;
    public static final int b1;
    public static final int b2;
    public static final int b5;
    public static final int b6;
    public static final int b7;
    public static final int b8;
    public static final int b9;
    public static final int ba;
    public static final int bb;
    public static final int bc;
    public static final int c0;
    public static final int c1;
    public static final int c2;
    public static final int c6;
    public static final int c8;
    public static final int c9;
    public static final int ca;
    public static final int cb;
    public static final int cc;
    public static final int d0;
    public static final int d1;
    public static final int d2;
    public static final int d5;
    public static final int d7;
    public static final int d8;
    public static final int d9;
    public static final int da;
    public static final int db;
    public static final int dc;
    public static final int e0;
    public static final int e2;
    public static final int e5;
    public static final int e6;
    public static final int e7;
    public static final int e8;
    public static final int e9;
    public static final int ea;
    public static final int eb;
    public static final int ec;
    public static final int f0;
    public static final int f2;
    public static final int f3;
    public static final int f5;
    public static final int f6;
    public static final int f7;
    public static final int f8;
    public static final int f9;
    public static final int fa;
    public static final int fb;
    public static final int fc;
    public static final int g0;
    public static final int g3;
    public static final int g5;
    public static final int g6;
    public static final int g7;
    public static final int g8;
    public static final int g9;
    public static final int ga;
    public static final int gb;
    public static final int gc;
    public static final int h0;
    public static final int h1;
    public static final int h2;
    public static final int h3;
    public static final int h4;
    public static final int h5;
    public static final int h7;
    public static final int h8;
    public static final int h9;
    public static final int ha;
    public static final int hb;
    public static final int i0;
    public static final int i2;
    public static final int i3;
    public static final int i4;
    public static final int i5;
    public static final int i6;
    public static final int i7;
    public static final int i8;
    public static final int i9;
    public static final int ia;
    public static final int ib;
    public static final int ic;
    public static final int j0;
    public static final int j1;
    public static final int j2;
    public static final int j3;
    public static final int j5;
    public static final int j6;
    public static final int j7;
    public static final int j8;
    public static final int j9;
    public static final int ja;
    public static final int jb;
    public static final int jc;
    public static final int k1;
    public static final int k3;
    public static final int k5;
    public static final int k6;
    public static final int k7;
    public static final int k8;
    public static final int k9;
    public static final int ka;
    public static final int kb;
    public static final int kc;
    /**
     * The single-letter names mix scalars and arrays: l through t are ints, while u, v and z are
     * declared further down as int arrays.
     */
    public static final int l;
    public static final int l0;
    public static final int l1;
    public static final int l2;
    public static final int l5;
    public static final int l7;
    public static final int l8;
    public static final int l9;
    public static final int la;
    public static final int lb;
    public static final int m;
    public static final int m0;
    public static final int m1;
    public static final int m2;
    public static final int m3;
    public static final int m5;
    public static final int m7;
    public static final int m8;
    public static final int m9;
    public static final int ma;
    public static final int mb;
    public static final int n;
    public static final int n0;
    public static final int n1;
    public static final int n3;
    public static final int n4;
    public static final int n6;
    public static final int n7;
    public static final int n9;
    public static final int na;
    public static final int nb;
    public static final int nc;
    public static final int o;
    public static final int o0;
    public static final int o1;
    public static final int o2;
    public static final int o4;
    public static final int o5;
    public static final int o6;
    public static final int o7;
    public static final int o8;
    public static final int o9;
    public static final int oa;
    public static final int ob;
    public static final int oc;
    public static final int p;
    public static final int p0;
    public static final int p1;
    public static final int p2;
    public static final int p3;
    public static final int p4;
    public static final int p5;
    public static final int p6;
    public static final int p7;
    public static final int p8;
    public static final int p9;
    public static final int pa;
    public static final int pb;
    public static final int pc;
    public static final int q;
    public static final int q0;
    public static final int q1;
    public static final int q2;
    public static final int q3;
    public static final int q4;
    public static final int q5;
    public static final int q6;
    public static final int q7;
    public static final int q8;
    public static final int q9;
    public static final int qa;
    public static final int qb;
    public static final int qc;
    public static final int r;
    public static final int r0;
    public static final int r1;
    public static final int r3;
    public static final int r4;
    public static final int r5;
    public static final int r6;
    public static final int r7;
    public static final int r8;
    public static final int r9;
    public static final int ra;
    public static final int rb;
    public static final int rc;
    public static final int s;
    public static final int s0;
    public static final int s1;
    public static final int s2;
    public static final int s3;
    public static final int s4;
    public static final int s5;
    public static final int s7;
    public static final int s8;
    public static final int s9;
    public static final int sa;
    public static final int sb;
    public static final int sc;
    public static final int t;
    public static final int t0;
    public static final int t1;
    public static final int t2;
    public static final int t3;
    public static final int t5;
    public static final int t7;
    public static final int t8;
    public static final int t9;
    public static final int ta;
    public static final int tb;
    public static final int tc;
    public static final int u0;
    public static final int u1;
    public static final int u2;
    public static final int u3;
    public static final int u4;
    public static final int u5;
    public static final int u7;
    public static final int u8;
    public static final int u9;
    public static final int ua;
    public static final int ub;
    public static final int uc;
    public static final int v0;
    public static final int v1;
    public static final int v2;
    public static final int v3;
    public static final int v4;
    public static final int v5;
    public static final int v7;
    public static final int v8;
    public static final int v9;
    public static final int va;
    public static final int vb;
    public static final int w;
    public static final int w0;
    public static final int w1;
    public static final int w2;
    public static final int w3;
    public static final int w4;
    public static final int w5;
    public static final int w7;
    public static final int w8;
    public static final int w9;
    public static final int wa;
    public static final int wb;
    public static final int x;
    public static final int x0;
    public static final int x1;
    public static final int x2;
    public static final int x3;
    public static final int x4;
    public static final int x5;
    public static final int x7;
    public static final int x8;
    public static final int x9;
    public static final int xa;
    public static final int xb;
    public static final int y;
    public static final int y0;
    public static final int y1;
    public static final int y2;
    public static final int y3;
    public static final int y4;
    public static final int y7;
    public static final int yb;
    public static final int z0;
    public static final int z1;
    public static final int z2;
    public static final int z3;
    public static final int z4;
    public static final int z5;
    public static final int z7;
    public static final int z8;
    public static final int za;
    public static final int zb;
    /**
     * The array fields are final only as references. The block stores one array object in each,
     * and each reader that takes the field gets that same object, so the whole program shares the
     * lists rather than getting copies. An index selects by position, so inserting or removing an
     * entry in a list moves each later entry by one place, and any small number meant to reach
     * those entries would then select a different id.
     */
    public static final int[] a;
    public static final int[] b;
    public static final int[] c;
    public static final int[] d;
    public static final int[] e;
    public static final int[] f;
    public static final int[] g;
    public static final int[] h;
    public static final int[] i;
    public static final int[] j;
    public static final int[] k;
    public static final int[] u;
    public static final int[] v;
    public static final int[] z;
    public static final int[] A;
    public static final int[] B;
    public static final int[] C;
    public static final int[] D;
    public static final int[] E;
    /**
     * Array and scalar fields share one naming scheme: a0 and c0 are ints while b0 between them is
     * an array, so the type of a field has to be read from its declaration, not guessed from its
     * name.
     */
    public static final int[] b0;
    public static final int[] k0;
    public static final int[] C0;
    public static final int[] G0;
    public static final int[] e1;
    public static final int[] f1;
    public static final int[] g1;
    public static final int[] i1;
    public static final int[] Y1;
    public static final int[] g2;
    public static final int[] k2;
    public static final int[] n2;
    public static final int[] r2;
    public static final int[] Q2;
    public static final int[] T2;
    public static final int[] U2;
    public static final int[] V2;
    public static final int[] W2;
    public static final int[] X2;
    public static final int[] Y2;
    public static final int[] Z2;
    public static final int[] a3;
    public static final int[] b3;
    public static final int[] c3;
    public static final int[] d3;
    public static final int[] e3;
    public static final int[] l3;
    public static final int[] o3;
    public static final int[] E3;
    public static final int[] G3;
    public static final int[] J3;
    public static final int[] K3;
    public static final int[] L3;
    public static final int[] P3;
    public static final int[] Q3;
    public static final int[] R3;
    public static final int[] S3;
    public static final int[] T3;
    public static final int[] U3;
    public static final int[] Y3;
    public static final int[] Z3;
    public static final int[] a4;
    public static final int[] b4;
    public static final int[] c4;
    public static final int[] d4;
    public static final int[] e4;
    public static final int[] f4;
    public static final int[] g4;
    public static final int[] j4;
    public static final int[] k4;
    public static final int[] l4;
    public static final int[] m4;
    public static final int[] t4;
    public static final int[] O4;
    public static final int[] T4;
    public static final int[] c5;
    public static final int[] n5;
    public static final int[] y5;
    public static final int[] J5;
    public static final int[] K5;
    public static final int[] Q5;
    public static final int[] T5;
    public static final int[] W5;
    public static final int[] d6;
    public static final int[] h6;
    public static final int[] l6;
    public static final int[] m6;
    public static final int[] s6;
    public static final int[] t6;
    public static final int[] u6;
    public static final int[] v6;
    public static final int[] w6;
    public static final int[] x6;
    public static final int[] y6;
    public static final int[] z6;
    public static final int[] A6;
    public static final int[] B6;
    public static final int[] H6;
    public static final int[] W6;
    public static final int[] c7;
    public static final int[] K7;
    public static final int[] L7;
    public static final int[] M7;
    public static final int[] N7;
    public static final int[] O7;
    public static final int[] P7;
    public static final int[] R7;
    public static final int[] U7;
    public static final int[] V7;
    public static final int[] W7;
    public static final int[] Y7;
    public static final int[] a8;
    public static final int[] n8;
    public static final int[] y8;
    public static final int[] J8;
    public static final int[] T8;
    public static final int[] Z8;
    public static final int[] y9;
    public static final int[] z9;
    public static final int[] K9;
    public static final int[] L9;
    public static final int[] M9;
    public static final int[] N9;
    public static final int[] O9;
    public static final int[] P9;
    public static final int[] Q9;
    public static final int[] S9;
    public static final int[] W9;
    public static final int[] ya;
    public static final int[] Ma;
    public static final int[] Oa;
    public static final int[] hc;
    public static final int[] lc;
    public static final int[] mc;
    public static final int[] vc;
    public static final int[] wc;
    public static final int[] xc;
    public static final int[] yc;
    public static final int[] zc;
    public static final int[] Ac;
    public static final int[] Bc;

    static {
        // A0 and B0 close the run that starts with l0 = 0. Lowercase l0 through z0 take 0 to 14,
        // and the count then carries into uppercase with A0 = 15 and B0 = 16 and no gaps. The
        // other runs in this block that cross from z to A follow the same lowercase-then-uppercase
        // order.
        A0 = 15;
        // A1 = 17 belongs to the run from j1 = 0 to X1 = 41. It goes j1 through z1 for 0 to 16,
        // then A1 through U1 for 17 to 37, then jumps from U1 = 37 to V1 = 39, so no name in this
        // run holds 38.
        A1 = 17;
        // s2 = 0 through z2 = 7, followed by A2 = 8 through P2 = 23, form one unbroken run of 24
        // values. R2 and S2 restart at 0 and 1 and stand outside it.
        A2 = 8;
        // The run p3 = 0 through z3 = 10 continues with A3 = 11 and B3 = 12, then jumps to C3 = 15
        // and D3 = 16, so 13 and 14 have no name in this run.
        A3 = 11;
        // u4 = 0 through z4 = 5 carries on as A4 = 6 up to K4 = 16, then skips 17 and 18 to L4 =
        // 19, M4 = 20 and N4 = 21. Separately, U4 = 1 through Z4 = 7 also skip a value: X4 = 4 is
        // followed by Y4 = 6, leaving 5 unnamed there.
        A4 = 6;
        // z5 = 0 starts a run that goes on with A5 = 1 through D5 = 4 and then E5 = 6 through I5 =
        // 10, so 5 has no name within it.
        A5 = 1;
        // The run d7 = 0 through J7 = 34 gives lowercase d7 to z7 the values 0 to 22, and A7 to E7
        // the values 23 to 27. F7 then jumps to 30, leaving 28 and 29 unnamed, and G7 through J7
        // continue at 31 to 34.
        A7 = 23;
        A8 = 1;
        // A9 through J9 count 0 to 9 on their own. The lowercase run c9 = 3 through x9 = 24 is
        // separate; a9 = 0 and b9 = 2 come before it, so 1 has no lowercase name there.
        A9 = 0;
        Aa = 1;
        // The names ending in b make one run from 11 to 71: ab = 11 through zb = 36, then Ab = 37
        // through Wb = 59, then Xb = 62 through Zb = 64, and ac = 65 through gc = 71 carry it on.
        // The step from Wb to Xb leaves 60 and 61 unnamed, and no name in the run holds 0 to 10.
        // If these values index one array, that array needs at least 72 entries, since gc = 71 is
        // the highest.
        Ab = 37;
        B0 = 16;
        B1 = 18;
        B2 = 9;
        B3 = 12;
        B4 = 7;
        B5 = 2;
        B7 = 24;
        B8 = 2;
        B9 = 1;
        Ba = 2;
        Bb = 38;
        C1 = 19;
        C2 = 10;
        C3 = 15;
        C4 = 8;
        C5 = 3;
        // C6 through G6 count 0 to 4, I6 through V6 count 0 to 13, and X6 through c6 count 0 to 5.
        // The short groups e6 to g6, i6 to k6 and n6 to r6 each restart at 0. The digit in a name
        // therefore does not show which run a field belongs to.
        C6 = 0;
        C7 = 25;
        C8 = 3;
        C9 = 2;
        Ca = 3;
        Cb = 39;
        // D0, E0 and F0 take 0 to 2, and H0 through Z0 take 0 to 18 in a second run. A third run,
        // c0 = 1 through j0 = 8, begins at 1 rather than 0.
        D0 = 0;
        D1 = 20;
        D2 = 11;
        D3 = 16;
        D4 = 9;
        D5 = 4;
        D6 = 1;
        D7 = 26;
        D8 = 4;
        D9 = 3;
        Da = 4;
        Db = 40;
        E0 = 1;
        E1 = 21;
        E2 = 12;
        E4 = 10;
        E5 = 6;
        E6 = 2;
        E7 = 27;
        E8 = 5;
        E9 = 4;
        Ea = 5;
        Eb = 41;
        // F opens the uppercase single-letter run; G = 1, H = 2 and onward add one per letter, up
        // to Z = 20.
        F = 0;
        F0 = 2;
        F1 = 22;
        F2 = 13;
        F3 = 0;
        F4 = 11;
        F5 = 7;
        F6 = 3;
        F7 = 30;
        F8 = 6;
        F9 = 5;
        Fa = 6;
        Fb = 42;
        G = 1;
        G1 = 23;
        G2 = 14;
        G4 = 12;
        G5 = 8;
        G6 = 4;
        G7 = 31;
        G8 = 7;
        G9 = 6;
        Ga = 7;
        Gb = 43;
        H = 2;
        H0 = 0;
        H1 = 24;
        H2 = 15;
        H3 = 0;
        H4 = 13;
        H5 = 9;
        H7 = 32;
        H8 = 8;
        H9 = 7;
        Ha = 8;
        Hb = 44;
        I = 3;
        I0 = 1;
        I1 = 25;
        I2 = 16;
        I3 = 1;
        I4 = 14;
        I5 = 10;
        I6 = 0;
        I7 = 33;
        I8 = 9;
        I9 = 8;
        Ia = 9;
        Ib = 45;
        J = 4;
        J0 = 2;
        J1 = 26;
        J2 = 17;
        J4 = 15;
        J6 = 1;
        J7 = 34;
        J9 = 9;
        Ja = 10;
        Jb = 46;
        K = 5;
        K0 = 3;
        K1 = 27;
        K2 = 18;
        K4 = 16;
        K6 = 2;
        K8 = 0;
        Ka = 12;
        Kb = 47;
        L = 6;
        L0 = 4;
        L1 = 28;
        L2 = 19;
        L4 = 19;
        L5 = 0;
        L6 = 3;
        L8 = 1;
        La = 14;
        Lb = 48;
        M = 7;
        M0 = 5;
        M1 = 29;
        M2 = 20;
        M3 = 0;
        M4 = 20;
        M5 = 1;
        M6 = 4;
        M8 = 2;
        Mb = 49;
        N = 8;
        N0 = 6;
        N1 = 30;
        N2 = 21;
        N3 = 1;
        N4 = 21;
        N5 = 2;
        N6 = 5;
        N8 = 3;
        // The a suffix does not keep a step of one. Aa = 1 through Ja = 10 count by one, then Ka =
        // 12 and La = 14 step by two. Pa = 0 through Za = 10 and aa = 3 through xa = 26 count by
        // one, and Na, Pa and za each hold 0.
        Na = 0;
        Nb = 50;
        O = 9;
        O0 = 7;
        O1 = 31;
        O2 = 22;
        O3 = 2;
        O5 = 3;
        O6 = 6;
        O8 = 4;
        Ob = 51;
        P = 10;
        P0 = 8;
        P1 = 32;
        P2 = 23;
        P4 = 0;
        P5 = 4;
        P6 = 7;
        P8 = 5;
        Pa = 0;
        Pb = 52;
        Q = 11;
        Q0 = 9;
        Q1 = 33;
        Q4 = 1;
        Q6 = 8;
        Q7 = 0;
        Q8 = 6;
        Qa = 1;
        Qb = 53;
        R = 12;
        R0 = 10;
        R1 = 34;
        R2 = 0;
        R4 = 2;
        R5 = 0;
        R6 = 9;
        // K8 = 0 through Q8 = 6 count by one, then R8 = 9 and S8 = 10 skip 7 and 8. By contrast,
        // b8 = 0 through m8 = 11 and z8 = 0 with A8 = 1 through I8 = 9 are unbroken.
        R8 = 9;
        R9 = 0;
        Ra = 2;
        Rb = 54;
        S = 13;
        S0 = 11;
        S1 = 35;
        S2 = 1;
        S4 = 3;
        S5 = 1;
        S6 = 10;
        S7 = 0;
        S8 = 10;
        Sa = 3;
        Sb = 55;
        T = 14;
        T0 = 12;
        T1 = 36;
        T6 = 11;
        T7 = 1;
        T9 = 0;
        Ta = 4;
        Tb = 56;
        U = 15;
        U0 = 13;
        U1 = 37;
        U4 = 1;
        U5 = 0;
        U6 = 12;
        U8 = 2;
        U9 = 1;
        Ua = 5;
        Ub = 57;
        V = 16;
        V0 = 14;
        V1 = 39;
        V3 = 3;
        V4 = 2;
        V5 = 1;
        V6 = 13;
        V8 = 3;
        V9 = 2;
        Va = 6;
        Vb = 58;
        W = 17;
        W0 = 15;
        W1 = 40;
        W3 = 4;
        W4 = 3;
        W8 = 4;
        Wa = 7;
        Wb = 59;
        X = 18;
        X0 = 16;
        X1 = 41;
        X3 = 5;
        X4 = 4;
        X5 = 0;
        X6 = 0;
        X7 = 0;
        X8 = 5;
        X9 = 0;
        Xa = 8;
        Xb = 62;
        Y = 19;
        Y0 = 17;
        Y4 = 6;
        Y5 = 1;
        Y6 = 1;
        Y8 = 6;
        Y9 = 1;
        Ya = 9;
        Yb = 63;
        Z = 20;
        Z0 = 18;
        Z1 = 0;
        Z4 = 7;
        Z5 = 2;
        Z6 = 2;
        Z7 = 0;
        Z9 = 2;
        Za = 10;
        Zb = 64;
        a0 = 21;
        a1 = 19;
        a2 = 1;
        a5 = 8;
        a6 = 3;
        a7 = 3;
        a9 = 0;
        aa = 3;
        ab = 11;
        ac = 65;
        b1 = 20;
        b2 = 2;
        b5 = 9;
        b6 = 4;
        b7 = 4;
        b8 = 0;
        b9 = 2;
        ba = 4;
        bb = 12;
        bc = 66;
        c0 = 1;
        c1 = 21;
        c2 = 3;
        c6 = 5;
        c8 = 1;
        c9 = 3;
        ca = 5;
        cb = 13;
        cc = 67;
        d0 = 2;
        d1 = 23;
        d2 = 4;
        d5 = 0;
        d7 = 0;
        d8 = 2;
        d9 = 4;
        da = 6;
        db = 14;
        dc = 68;
        e0 = 3;
        e2 = 5;
        e5 = 1;
        e6 = 0;
        e7 = 1;
        e8 = 3;
        e9 = 5;
        ea = 7;
        eb = 15;
        ec = 69;
        f0 = 4;
        f2 = 6;
        f3 = 0;
        f5 = 2;
        f6 = 1;
        f7 = 2;
        f8 = 4;
        f9 = 6;
        fa = 8;
        fb = 16;
        fc = 70;
        g0 = 5;
        g3 = 2;
        g5 = 3;
        g6 = 2;
        g7 = 3;
        g8 = 5;
        g9 = 7;
        ga = 9;
        gb = 17;
        gc = 71;
        h0 = 6;
        h1 = 3;
        h2 = 0;
        h3 = 3;
        h4 = 0;
        h5 = 4;
        h7 = 4;
        h8 = 6;
        h9 = 8;
        ha = 10;
        hb = 18;
        i0 = 7;
        i2 = 1;
        i3 = 4;
        i4 = 1;
        i5 = 5;
        i6 = 0;
        i7 = 5;
        i8 = 7;
        i9 = 9;
        ia = 11;
        ib = 19;
        // ic, jc and kc count 0 to 2, and nc through uc count 0 to 7. Together with ac through gc,
        // which continue the b run at 65 to 71, the c suffix is spread over three separate runs.
        ic = 0;
        j0 = 8;
        j1 = 0;
        j2 = 2;
        j3 = 5;
        j5 = 6;
        j6 = 1;
        j7 = 6;
        j8 = 8;
        j9 = 10;
        ja = 12;
        jb = 20;
        jc = 1;
        k1 = 1;
        k3 = 6;
        k5 = 7;
        k6 = 2;
        k7 = 7;
        k8 = 9;
        k9 = 11;
        ka = 13;
        kb = 21;
        kc = 2;
        // l through t are the lowercase single-letter scalars and hold 0 to 8. The letters after t
        // are mostly arrays, so the lowercase single-letter count starts again at w.
        l = 0;
        l0 = 0;
        l1 = 2;
        l2 = 0;
        l5 = 8;
        l7 = 8;
        l8 = 10;
        l9 = 12;
        la = 14;
        lb = 22;
        m = 1;
        m0 = 1;
        m1 = 3;
        m2 = 1;
        m3 = 0;
        m5 = 9;
        m7 = 9;
        m8 = 11;
        m9 = 13;
        ma = 15;
        mb = 23;
        n = 2;
        n0 = 2;
        n1 = 4;
        n3 = 1;
        n4 = 0;
        n6 = 0;
        n7 = 10;
        n9 = 14;
        na = 16;
        nb = 24;
        nc = 0;
        o = 3;
        o0 = 3;
        o1 = 5;
        o2 = 0;
        o4 = 1;
        o5 = 0;
        o6 = 1;
        o7 = 11;
        o8 = 0;
        o9 = 15;
        oa = 17;
        ob = 25;
        oc = 1;
        p = 4;
        p0 = 4;
        p1 = 6;
        p2 = 1;
        p3 = 0;
        p4 = 2;
        p5 = 1;
        p6 = 2;
        p7 = 12;
        p8 = 3;
        p9 = 16;
        pa = 18;
        pb = 26;
        pc = 2;
        q = 5;
        q0 = 5;
        q1 = 7;
        q2 = 2;
        q3 = 1;
        q4 = 3;
        q5 = 2;
        q6 = 3;
        q7 = 13;
        q8 = 4;
        q9 = 17;
        qa = 19;
        qb = 27;
        qc = 3;
        r = 6;
        r0 = 6;
        r1 = 8;
        r3 = 2;
        r4 = 4;
        r5 = 3;
        r6 = 4;
        r7 = 14;
        r8 = 7;
        r9 = 18;
        ra = 20;
        rb = 28;
        rc = 4;
        s = 7;
        s0 = 7;
        s1 = 9;
        s2 = 0;
        s3 = 3;
        s4 = 5;
        s5 = 4;
        s7 = 15;
        s8 = 8;
        s9 = 19;
        sa = 21;
        sb = 29;
        sc = 5;
        t = 8;
        t0 = 8;
        t1 = 10;
        t2 = 1;
        t3 = 4;
        t5 = 5;
        t7 = 16;
        t8 = 9;
        t9 = 20;
        ta = 22;
        tb = 30;
        tc = 6;
        u0 = 9;
        u1 = 11;
        u2 = 2;
        u3 = 5;
        u4 = 0;
        u5 = 6;
        u7 = 17;
        u8 = 14;
        u9 = 21;
        ua = 23;
        ub = 31;
        uc = 7;
        v0 = 10;
        v1 = 12;
        v2 = 3;
        v3 = 6;
        v4 = 1;
        v5 = 7;
        v7 = 18;
        v8 = 15;
        v9 = 22;
        va = 24;
        vb = 32;
        // w, x and y take 0, 1 and 2; z is an array, so this run stops at three names.
        w = 0;
        w0 = 11;
        w1 = 13;
        w2 = 4;
        w3 = 7;
        w4 = 2;
        // The run o5 = 0 through v5 = 7 jumps here to w5 = 11 and x5 = 12, leaving 8, 9 and 10
        // without a name in it.
        w5 = 11;
        w7 = 19;
        w8 = 22;
        w9 = 23;
        wa = 25;
        wb = 33;
        x = 1;
        x0 = 12;
        x1 = 14;
        x2 = 5;
        x3 = 8;
        x4 = 3;
        x5 = 12;
        x7 = 20;
        x8 = 25;
        x9 = 24;
        xa = 26;
        xb = 34;
        y = 2;
        y0 = 13;
        y1 = 15;
        y2 = 6;
        y3 = 9;
        y4 = 4;
        y7 = 21;
        yb = 35;
        z0 = 14;
        z1 = 16;
        z2 = 7;
        z3 = 10;
        z4 = 5;
        z5 = 0;
        z7 = 22;
        z8 = 0;
        za = 0;
        zb = 36;
        // a holds 29 ids, so its positions run 0 to 28, and its values rise from first to last.
        // Position 12 holds 2130969116, which also appears in k, k0, d3, e3, o3 and other arrays
        // at other positions. The position of an id in one list says nothing about its position in
        // another.
        a = new int[]{2130968700, 2130968708, 2130968709, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977,
                2130968978, 2130969060, 2130969081, 2130969082, 2130969116, 2130969275, 2130969283, 2130969291,
                2130969292, 2130969297, 2130969342, 2130969365, 2130969555, 2130969720, 2130969774, 2130969782,
                2130969783, 2130969942, 2130969946, 2130970098, 2130970112};
        // b has a single entry, so 0 is its only valid index; the same id also opens a3, f4 and
        // c7.
        b = new int[]{16842931};
        // c has one entry; the same id is position 0 of g1 and appears further along in V2, W2,
        // Y2, Oa and mc.
        c = new int[]{16843071};
        // d is created with length zero, so a loop over it runs no times, and any index into it
        // throws ArrayIndexOutOfBoundsException.
        d = new int[0];
        // e has six entries and shares its first two, at positions 0 and 1, with a. From position
        // 2 onward the lists differ: e[2] is 2130968870 while a[2] is 2130968709, and 2130969275
        // sits at position 3 here but at 13 in a. One index number selects different ids from the
        // two arrays.
        e = new int[]{2130968700, 2130968708, 2130968870, 2130969275, 2130969946, 2130970112};
        f = new int[]{2130969145, 2130969348};
        g = new int[]{16842994, 2130968786, 2130968789, 2130969543, 2130969544, 2130969713, 2130969862, 2130969880};
        // h and M9 are built from separate array expressions with the same six ids. They are two
        // objects with equal contents, so == between them is false while Arrays.equals is true,
        // and writing into one leaves the other unchanged.
        h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // i holds two ids. The second, at position 1, is also the sole id of N9 and the first of
        // j, so the same id sits at position 1 here and at position 0 in those two.
        i = new int[]{16842960, 16843161};
        j = new int[]{16843161, 16843849, 16843850, 16843851};
        k = new int[]{16842964, 16843919, 16844096, 2130969116, 2130969146, 2130969532, 2130969533, 2130969534,
                2130969929};
        u = new int[]{2130969917, 2130969918, 2130969924, 2130969925};
        v = new int[]{2130969524, 2130969525, 2130969526};
        z = new int[]{16843033, 2130969906, 2130970095, 2130970096};
        A = new int[]{16843074, 2130970088, 2130970089, 2130970090};
        // 16842804 opens B, C, i1, h6, a8, n8, hc and mc, so index 0 selects the same id from each
        // of those eight arrays. B has 7 entries in all, and C has 21.
        B = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        C = new int[]{16842804, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130969094, 2130969095,
                2130969096, 2130969097, 2130969099, 2130969100, 2130969101, 2130969102, 2130969180, 2130969218,
                2130969227, 2130969453, 2130969536, 2130970000, 2130970055};
        // D is the largest list here at 125 entries, positions 0 to 124. It opens with two ids
        // from the lower number range, and the larger ids follow in rising order.
        D = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
                2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968612, 2130968660, 2130968661, 2130968662, 2130968663, 2130968689, 2130968758, 2130968778,
                2130968779, 2130968780, 2130968781, 2130968782, 2130968791, 2130968792, 2130968816, 2130968827,
                2130968885, 2130968887, 2130968888, 2130968890, 2130968891, 2130968892, 2130968893, 2130968918,
                2130968920, 2130968943, 2130968988, 2130969078, 2130969079, 2130969080, 2130969084, 2130969089,
                2130969106, 2130969107, 2130969111, 2130969112, 2130969113, 2130969291, 2130969335, 2130969539,
                2130969540, 2130969541, 2130969542, 2130969545, 2130969546, 2130969547, 2130969548, 2130969549,
                2130969550, 2130969551, 2130969552, 2130969553, 2130969746, 2130969747, 2130969748, 2130969773,
                2130969775, 2130969790, 2130969792, 2130969793, 2130969794, 2130969831, 2130969832, 2130969834,
                2130969835, 2130969898, 2130969899, 2130969965, 2130970023, 2130970025, 2130970026, 2130970027,
                2130970029, 2130970030, 2130970031, 2130970032, 2130970043, 2130970044, 2130970115, 2130970116,
                2130970118, 2130970119, 2130970164, 2130970180, 2130970181, 2130970182, 2130970183, 2130970184,
                2130970185, 2130970186, 2130970187, 2130970188, 2130970189};
        E = new int[]{2130968701, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968719, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130969294,
                2130969295, 2130969627, 2130969726, 2130969728, 2130970162, 2130970163};
        b0 = new int[]{16843065, 2130969280, 2130969343, 2130969644, 2130969854, 2130969856, 2130970131, 2130970134,
                2130970139};
        // k0 holds 17 entries; 2130969116, shared with a and k, sits at position 2 here.
        k0 = new int[]{2130968618, 2130968710, 2130969116, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170,
                2130969171, 2130969172, 2130969284, 2130969640, 2130969719, 2130969739, 2130969741, 2130969742,
                2130969804};
        C0 = new int[]{16843072, 2130968963, 2130969359};
        // G0 has 24 entries. Positions 14 to 20 hold the seven ids of U3 in the same order, so
        // U3[p] equals G0[14 + p]; for example U3[6] and G0[20] are both 2130969745. Positions 21
        // and 22 hold the pair that forms T5, and position 23 holds 2130969853.
        G0 = new int[]{16843039, 16843040, 16843840, 2130968710, 2130968744, 2130968745, 2130968746, 2130968747,
                2130968748, 2130968750, 2130968751, 2130968752, 2130968753, 2130969250, 2130969576, 2130969577,
                2130969578, 2130969739, 2130969741, 2130969742, 2130969745, 2130969839, 2130969847, 2130969853};
        e1 = new int[]{2130968664};
        f1 = new int[]{2130969789, 2130969852};
        g1 = new int[]{16843071, 16843072, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801,
                2130968979, 2130968980, 2130968982, 2130968983, 2130968985};
        i1 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968819, 2130968820,
                2130968824, 2130968825, 2130968828, 2130968829, 2130968830, 2130968832, 2130968833, 2130968834,
                2130968835, 2130968836, 2130968837, 2130968838, 2130968843, 2130968844, 2130968845, 2130968847,
                2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968868, 2130968869, 2130969134,
                2130969281, 2130969300, 2130969322, 2130969812, 2130969839, 2130969847, 2130969859, 2130970045,
                2130970060};
        Y1 = new int[]{2130968818, 2130968839, 2130968840, 2130968841, 2130969836, 2130969881, 2130969882};
        g2 = new int[]{2130969344, 2130969346, 2130969347};
        k2 = new int[]{2130968859, 2130968862};
        n2 = new int[]{2130968860, 2130969607, 2130969837};
        r2 = new int[]{2130968876, 2130968877, 2130968878, 2130968986, 2130969148, 2130969149, 2130969150, 2130969151,
                2130969152, 2130969153, 2130969154, 2130969155, 2130969165, 2130969229, 2130969630, 2130969820,
                2130969822, 2130969930, 2130970098, 2130970100, 2130970101, 2130970108, 2130970111, 2130970114};
        Q2 = new int[]{2130969462, 2130969463};
        T2 = new int[]{16843173, 16843551, 16844359, 2130968665, 2130969445};
        U2 = new int[]{16843015, 2130968783, 2130968793, 2130968794};
        // V2, W2, Y2 and d4 all begin with 16842948, the sole id of Ac. They share a long stretch
        // starting at 2130969464, but not at the same position: it is entry 55 of V2 and entry 57
        // of W2, because W2 holds different ids before it. V2 itself has 124 entries.
        V2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968676, 2130968679,
                2130968739, 2130968740, 2130968741, 2130968815, 2130968968, 2130968969, 2130969093, 2130969197,
                2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
                2130969206, 2130969207, 2130969208, 2130969209, 2130969211, 2130969212, 2130969213, 2130969214,
                2130969215, 2130969270, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469,
                2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477,
                2130969478, 2130969479, 2130969480, 2130969481, 2130969482, 2130969483, 2130969484, 2130969485,
                2130969486, 2130969487, 2130969488, 2130969489, 2130969490, 2130969491, 2130969492, 2130969493,
                2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501,
                2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509,
                2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518,
                2130969519, 2130969522, 2130969527, 2130969707, 2130969708, 2130969756, 2130969763, 2130969771,
                2130969784, 2130969785, 2130969786, 2130970142, 2130970144, 2130970146, 2130970169};
        W2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968739, 2130968740, 2130968741,
                2130968815, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968965, 2130968968,
                2130968969, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969211, 2130969212,
                2130969213, 2130969214, 2130969215, 2130969270, 2130969456, 2130969464, 2130969465, 2130969466,
                2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474,
                2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969482,
                2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490,
                2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
                2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506,
                2130969507, 2130969508, 2130969509, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515,
                2130969516, 2130969517, 2130969518, 2130969519, 2130969522, 2130969523, 2130969527};
        X2 = new int[]{2130968971, 2130969767};
        Y2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968676, 2130968679, 2130968739, 2130968740, 2130968741, 2130968815, 2130968964, 2130968968,
                2130968969, 2130969077, 2130969093, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201,
                2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
                2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969270, 2130969464, 2130969465,
                2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473,
                2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481,
                2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489, 2130969490,
                2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498,
                2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969506, 2130969507,
                2130969508, 2130969509, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516,
                2130969517, 2130969518, 2130969519, 2130969522, 2130969527, 2130969707, 2130969708, 2130969756,
                2130969763, 2130969771, 2130969786, 2130970144, 2130970146};
        Z2 = new int[]{2130969444, 2130969928};
        a3 = new int[]{16842931, 2130969459, 2130969460, 2130969461, 2130969510, 2130969520, 2130969521};
        b3 = new int[]{2130968687, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969061,
                2130969062, 2130969063, 2130969642};
        c3 = new int[]{2130968685, 2130968686, 2130968728, 2130968884, 2130969098, 2130969234, 2130969897, 2130970068};
        d3 = new int[]{2130969116};
        e3 = new int[]{2130968875, 2130969116, 2130969158, 2130969159, 2130969281, 2130969859, 2130969872};
        l3 = new int[]{2130968742, 2130968743};
        o3 = new int[]{16842766, 2130968710, 2130968711, 2130968757, 2130969116, 2130969134, 2130969173, 2130969174,
                2130969281, 2130969296, 2130969629, 2130969781, 2130969812, 2130969839, 2130969847, 2130969859,
                2130970154};
        // E3's only id is also position 0 of l3, so index 0 reads the same id from both.
        E3 = new int[]{2130968742};
        G3 = new int[]{2130969376, 2130969537};
        J3 = new int[]{2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225};
        K3 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969216, 2130969226, 2130969227, 2130969228,
                2130970151};
        L3 = new int[]{16843017, 16843264, 2130969231};
        // Q3 is P3 without its middle id 16842960, so P3's position 2 and Q3's position 1 both
        // hold 16842961.
        P3 = new int[]{16842755, 16842960, 16842961};
        Q3 = new int[]{16842755, 16842961};
        R3 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        S3 = new int[]{16843173, 16844052};
        T3 = new int[]{2130968675, 2130968754, 2130968776, 2130968987, 2130969051, 2130969336, 2130969337, 2130969338,
                2130969339, 2130969737, 2130969814, 2130969815, 2130969817, 2130970173};
        U3 = new int[]{2130969576, 2130969577, 2130969578, 2130969739, 2130969741, 2130969742, 2130969745};
        Y3 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130969053, 2130969232, 2130969707, 2130969709, 2130970142, 2130970144,
                2130970146};
        // Z3 and b4 both have 21 entries and agree at positions 0 to 15. From position 16 they
        // part: Z3 ends with 2130970175 through 2130970179, and b4 ends with 2130970174 through
        // 2130970178. So Z3[16] equals b4[17], and a number meant for one of the two tails selects
        // a neighbouring id in the other.
        Z3 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130969053, 2130969232, 2130969707, 2130969709, 2130970144, 2130970146, 2130970175,
                2130970176, 2130970177, 2130970178, 2130970179};
        a4 = new int[]{2130969053, 2130969093, 2130969232, 2130969408, 2130969709, 2130969756, 2130969758, 2130969759,
                2130969760, 2130969761, 2130969883, 2130970144};
        b4 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130969053, 2130969232, 2130969707, 2130969709, 2130970144, 2130970146, 2130970174,
                2130970175, 2130970176, 2130970177, 2130970178};
        c4 = new int[]{2130969232, 2130969709, 2130969710, 2130969711, 2130969729, 2130969731, 2130969732, 2130970148,
                2130970149, 2130970150, 2130970166, 2130970167, 2130970168};
        d4 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968739, 2130968740, 2130968741, 2130968815, 2130968968, 2130968969, 2130969270, 2130969464,
                2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472,
                2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480,
                2130969481, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488,
                2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494, 2130969495, 2130969496,
                2130969497, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505,
                2130969506, 2130969507, 2130969508, 2130969509, 2130969511, 2130969512, 2130969513, 2130969514,
                2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969522, 2130969527, 2130969628,
                2130969635, 2130969643, 2130969649};
        e4 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969082, 2130969087, 2130969638, 2130969857};
        f4 = new int[]{16842931, 16842996, 16842997, 16843137};
        g4 = new int[]{2130969341, 2130969345};
        j4 = new int[]{16843436, 16843437};
        k4 = new int[]{2130968703, 2130968704, 2130968705, 2130968706};
        l4 = new int[]{2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584};
        m4 = new int[]{16843296, 16843916, 2130969876, 2130969877, 2130969878, 2130969879};
        t4 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968710, 2130968711, 2130968997,
                2130969116, 2130969297, 2130969302, 2130969308, 2130969319, 2130969325, 2130969326, 2130969812,
                2130969839, 2130969847, 2130969933, 2130969934, 2130970113};
        O4 = new int[]{16842766, 2130968817, 2130969836, 2130969882};
        T4 = new int[]{16843277, 2130969065, 2130969066, 2130969067, 2130969068, 2130969725, 2130969791, 2130970190,
                2130970191, 2130970192};
        c5 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969357, 2130969369, 2130969370, 2130969377,
                2130969378, 2130969382};
        n5 = new int[]{16843237, 2130968798, 2130968819, 2130968821, 2130968822, 2130968823, 2130968824, 2130969812,
                2130969839, 2130969847, 2130969919, 2130969933, 2130969934};
        y5 = new int[]{16843015, 2130968783, 2130968785, 2130968787, 2130968788, 2130968793, 2130968813, 2130968826,
                2130969135, 2130969142, 2130970156};
        J5 = new int[]{2130969920, 2130969922};
        K5 = new int[]{2130969083, 2130969085, 2130969086, 2130969088, 2130969454};
        // Q5's two ids both appear in y5, 2130968793 at position 5 and 2130970156 at position 10.
        // Q9 holds 2130970156 alone, and U2 holds 2130968793 at position 2.
        Q5 = new int[]{2130968793, 2130970156};
        // T5 is the pair 2130969839, 2130969847. The same adjacent pair recurs in G0, i1, o3, t4,
        // n5, c7, J8, T8, z9 and Oa, usually near the end of the list.
        T5 = new int[]{2130969839, 2130969847};
        W5 = new int[]{2130970071, 2130970072, 2130970073, 2130970135, 2130970136, 2130970137};
        // d6 and h6 differ only at position 0 (16843958 against 16842804); positions 1 and 2 hold
        // the same two ids in both.
        d6 = new int[]{16843958, 16844159, 2130969536};
        h6 = new int[]{16842804, 16844159, 2130969536};
        l6 = new int[]{2130968861, 2130969432};
        m6 = new int[]{2130969556, 2130969558, 2130969719, 2130969943, 2130970099};
        s6 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        t6 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968591, 2130968609, 2130968611, 2130968671, 2130968972,
                2130969325, 2130969326, 2130969727, 2130969855, 2130970121};
        u6 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969780, 2130969936};
        v6 = new int[]{2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657};
        w6 = new int[]{2130968676, 2130968679, 2130969093, 2130969706, 2130969708, 2130969756, 2130969784, 2130969785,
                2130969786, 2130970144};
        x6 = new int[]{2130969730, 2130969733};
        y6 = new int[]{2130968683, 2130969052, 2130969456, 2130969667, 2130969707, 2130969860};
        z6 = new int[]{2130969069, 2130969457};
        A6 = new int[]{2130969997, 2130969998, 2130969999};
        B6 = new int[]{16843093, 16843097, 16843173, 2130969575, 2130969839};
        H6 = new int[]{2130968710, 2130969116, 2130969355, 2130969356, 2130969361, 2130969362, 2130969366, 2130969367,
                2130969368, 2130969380, 2130969381, 2130969382, 2130969448, 2130969639};
        W6 = new int[]{2130969274, 2130969364, 2130969641, 2130969739, 2130969745};
        c7 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968760, 2130969085, 2130969086, 2130969104,
                2130969116, 2130969274, 2130969356, 2130969358, 2130969360, 2130969361, 2130969362, 2130969363,
                2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
                2130969379, 2130969382, 2130969383, 2130969639, 2130969839, 2130969847, 2130969937, 2130969938,
                2130969939, 2130969940, 2130970122};
        K7 = new int[]{2130968857, 2130969996};
        L7 = new int[]{2130968688, 2130969090, 2130969091, 2130969092, 2130969535, 2130969624, 2130969634, 2130969712,
                2130969723, 2130969735, 2130969813, 2130969901, 2130969902, 2130969903, 2130969904, 2130969905,
                2130970123, 2130970124, 2130970128};
        M7 = new int[]{16843126, 16843465, 2130969736};
        N7 = new int[]{2130969916};
        O7 = new int[]{16842972, 16843551, 2130969498, 2130969707, 2130970169};
        // P7's sole id is also position 1 of n2.
        P7 = new int[]{2130969607};
        R7 = new int[]{2130969646, 2130970159};
        U7 = new int[]{2130969738, 2130969744};
        V7 = new int[]{16842948, 16842987, 16842993, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
                2130969458, 2130969807, 2130969896, 2130969907};
        W7 = new int[]{2130969349};
        Y7 = new int[]{2130968749};
        a8 = new int[]{16842804, 16843087, 16843088, 2130969070, 2130969072, 2130969116, 2130969230, 2130969282,
                2130969719, 2130969933, 2130969934, 2130970097};
        n8 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968677, 2130968678,
                2130968692, 2130968863, 2130968962, 2130969071, 2130969269, 2130969274, 2130969282, 2130969329,
                2130969455, 2130969787, 2130969788, 2130969828, 2130969829, 2130969830, 2130969941, 2130969952,
                2130970155, 2130970172};
        y8 = new int[]{2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968999, 2130969000, 2130969001,
                2130969002, 2130969003};
        J8 = new int[]{2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130969839,
                2130969847, 2130969933, 2130969934};
        T8 = new int[]{16843039, 16843040, 16843840, 2130968710, 2130968744, 2130968991, 2130969839, 2130969847};
        Z8 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969271, 2130969272, 2130969446, 2130969447,
                2130969647, 2130970069, 2130970070, 2130970074, 2130970075, 2130970076, 2130970085, 2130970086,
                2130970087, 2130970091, 2130970092, 2130970093, 2130970131, 2130970132, 2130970133, 2130970138};
        y9 = new int[]{2130969890, 2130969891, 2130969892};
        z9 = new int[]{16843039, 2130968610, 2130968680, 2130968707, 2130968710, 2130968711, 2130969116, 2130969625,
                2130969839, 2130969847};
        K9 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969774};
        L9 = new int[]{16842960, 2130968970};
        // M9 repeats the six ids of h in the same order, as a separate array object.
        M9 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // N9 holds 16843161 alone, the id that is position 1 of i and position 0 of j.
        N9 = new int[]{16843161};
        O9 = new int[]{2130969073};
        P9 = new int[]{16843044, 16843045, 16843074, 2130969861, 2130969900, 2130969963, 2130969964, 2130969966,
                2130970077, 2130970078, 2130970079, 2130970130, 2130970140, 2130970141};
        // Q9 holds 2130970156 alone, the last id of both Q5 and y5.
        Q9 = new int[]{2130970156};
        S9 = new int[]{16842754, 16842994, 16843087};
        W9 = new int[]{2130969967, 2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974,
                2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982,
                2130969983, 2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969990, 2130969991,
                2130969993, 2130969994, 2130969995};
        ya = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969218, 2130969227, 2130970000, 2130970055};
        // Ma is one of several single-entry arrays, with b, c, e1, d3, E3 and others; for each, 0
        // is the only index that does not throw.
        Ma = new int[]{2130970050};
        Oa = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968765, 2130968766,
                2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774,
                2130968775, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969124,
                2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969136,
                2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969143, 2130969144, 2130969147,
                2130969276, 2130969277, 2130969278, 2130969279, 2130969287, 2130969288, 2130969289, 2130969290,
                2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969764, 2130969765, 2130969766,
                2130969777, 2130969778, 2130969779, 2130969839, 2130969847, 2130969909, 2130969910, 2130969911,
                2130969912, 2130969913, 2130969914, 2130969915, 2130969947, 2130969948, 2130969949};
        hc = new int[]{16842804, 2130969132, 2130969133};
        lc = new int[]{16842927, 16843072, 2130968784, 2130968873, 2130968874, 2130968973, 2130968974, 2130968975,
                2130968976, 2130968977, 2130968978, 2130969555, 2130969557, 2130969626, 2130969639, 2130969717,
                2130969718, 2130969774, 2130969942, 2130969944, 2130969945, 2130970098, 2130970102, 2130970103,
                2130970104, 2130970105, 2130970106, 2130970107, 2130970109, 2130970110};
        mc = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968710};
        // vc's 12 entries all appear in Y3 in the same order. vc[i] equals Y3[i + 1] for positions
        // 0 to 10, while vc[11], 2130970142, sits at position 16 of Y3 because Y3 holds six
        // further ids before it.
        vc = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130970142};
        wc = new int[]{16842960, 2130968698, 2130968966, 2130968967, 2130969109, 2130969457, 2130969704, 2130969756,
                2130969908, 2130970143, 2130970145};
        xc = new int[]{2130968970, 2130969800, 2130969801, 2130969802, 2130969803};
        yc = new int[]{16842752, 16842970, 2130969740, 2130969743, 2130970066};
        zc = new int[]{16842964, 2130968710, 2130968711};
        // Ac's only id, 16842948, is the first entry of V2, W2, Y2 and d4, and it also appears in
        // e4 and V7.
        Ac = new int[]{16842948};
        // Bc is the last assignment in the initializer; once it completes, every field in the
        // class holds its value. Its middle id, 16842994, also opens g and sits at position 1 of
        // S9.
        Bc = new int[]{16842960, 16842994, 16842995};
    }
}
