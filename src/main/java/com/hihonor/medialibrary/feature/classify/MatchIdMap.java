/*
 * Builds a fixed integer-to-integer lookup table as a HashMap subclass, choosing one of two
 * hard-coded tables by the constructor argument. Instances are ordinary mutable maps, so callers
 * read them with get and receive null for any key the chosen table lacks. MultiDetectMatchMap
 * creates instances of this class and publishes them as static constants, using the no-argument
 * constructor when it wants an empty map to fill itself.
 */
package com.hihonor.medialibrary.feature.classify;

import java.util.HashMap;

// Old-to-new id table; argument 1 fills the category table, any other value the sub-label table.
public final class MatchIdMap extends HashMap<Integer, Integer>
{
    /**
     * Every entry is inserted inside the constructor, so the table is complete before the caller
     * receives the reference; keys and values are autoboxed to Integer by each put.
     */
    public MatchIdMap(int tableType)
    {
        // Starts from an empty HashMap with default capacity, which grows by rehashing as the
        // entries below are added.
        super();
        // Only the exact value 1 skips this branch; 0, negative numbers and every other value land
        // here, so new MatchIdMap(0) and new MatchIdMap(7) produce identical maps.
        if (tableType != 1)
        {
            // Keys in this branch run from 0 to 307 with gaps, plus one outlier at 1000; values
            // are not ordered by key.
            put(0, 264);
            put(1, 541);
            put(2, 64);
            put(3, 1310);
            put(4, 1325);
            put(5, 1319);
            put(6, 1326);
            put(7, 254);
            put(8, 247);
            put(9, 188);
            put(10, 246);
            put(11, 204);
            put(12, 214);
            // Key 13 and key 119 both map to 463, so this table is many-to-one and cannot be
            // inverted into a new-to-old map without losing one of the two keys.
            put(13, 463);

            put(14, 345);
            put(15, 349);
            put(16, 521);
            put(17, 938);
            put(18, 940);
            put(19, 781);
            put(20, 782);
            put(21, 789);
            put(22, 821);
            // Key 23 is never put, so get(23) returns null rather than a default value and callers
            // must handle the missing-key case.
            put(24, 839);
            put(25, 310);
            put(26, 1111);
            put(27, 745);
            put(28, 585);
            put(29, 662);
            put(30, 701);
            put(31, 663);
            put(32, 749);
            put(33, 1148);
            put(34, 1179);
            put(35, 1240);
            put(36, 1213);
            put(37, 1255);
            put(38, 1256);
            put(39, 1122);
            put(40, 66);

            put(41, 173);
            put(42, 155);
            put(43, 121);
            put(44, 167);
            put(45, 178);

            put(46, 75);
            put(47, 179);
            // Key 48 is absent, the same kind of gap as key 23.
            put(49, 158);
            put(50, 152);
            put(51, 175);
            put(52, 176);
            put(53, 65);
            put(54, 168);
            put(55, 153);
            put(56, 181);
            put(57, 1027);
            put(58, 279);
            put(59, 177);
            put(60, 909);
            put(61, 722);
            put(62, 105);
            put(63, 1327);
            put(64, 1364);
            put(65, 1064);
            put(66, 1028);

            put(67, 1353);
            put(68, 1361);
            put(69, 113);
            put(70, 440);
            put(71, 398);
            put(72, 489);
            put(73, 441);
            put(74, 399);
            put(75, 446);
            put(76, 442);
            put(77, 400);
            put(78, 443);
            put(79, 490);
            put(80, 902);
            put(81, 1112);
            put(82, 912);
            put(83, 804);
            put(84, 805);
            put(85, 806);
            put(86, 783);
            put(87, 969);
            put(88, 1083);
            put(89, 850);
            // Keys 90, 99 and 101 are absent, so the keys around here are not contiguous.
            put(91, 210);
            put(92, 664);
            put(93, 746);
            put(94, 731);
            put(95, 665);
            put(96, 586);
            put(97, 1241);
            put(98, 1365);
            put(100, 1296);
            put(102, 870);
            put(103, 868);
            put(104, 123);
            put(105, 131);
            put(106, 103);
            put(107, 132);
            put(108, 1328);
            put(109, 1281);
            put(110, 1221);
            put(111, 193);
            put(112, 432);
            put(113, 706);
            put(114, 1242);
            put(115, 1243);
            put(116, 85);
            put(117, 114);
            put(118, 115);
            // Shares its value 463 with key 13 above.
            put(119, 463);
            put(120, 109);
            put(121, 444);

            put(123, 1029);
            put(124, 1308);
            put(125, 1180);
            // Keys 126 and 127 are absent; from 128 onward every key up to 307 is present without
            // a gap.
            put(128, 290);
            put(129, 1270);
            put(130, 1297);
            put(131, 1283);
            put(132, 1284);
            put(133, 1271);
            put(134, 302);
            put(135, 851);
            put(136, 1209);
            put(137, 871);
            put(138, 872);
            put(139, 873);
            put(140, 1076);
            put(141, 1244);
            put(142, 1226);
            put(143, 1227);
            put(144, 1232);
            put(145, 512);
            put(146, 504);
            put(147, 388);
            put(148, 389);
            put(149, 390);
            put(150, 491);
            put(151, 464);
            put(152, 492);
            put(153, 478);
            put(154, 476);
            put(155, 518);

            put(156, 456);
            put(157, 401);
            put(158, 402);
            put(159, 403);
            put(160, 404);
            put(161, 405);
            put(162, 406);
            put(163, 1151);
            put(164, 1152);
            put(165, 1160);
            put(166, 1153);
            put(167, 1181);

            put(168, 1182);
            put(169, 1183);
            put(170, 106);
            put(171, 1354);
            put(172, 1355);
            put(173, 1356);

            put(174, 1357);
            put(175, 834);
            put(176, 833);
            put(177, 832);
            put(178, 831);

            put(179, 1329);
            put(180, 1330);
            put(181, 1331);
            put(182, 1332);
            put(183, 1333);
            put(184, 1334);
            put(185, 1335);
            put(186, 1084);
            put(187, 1343);

            put(188, 1344);
            put(189, 1072);
            put(190, 1346);
            put(191, 1336);
            put(192, 1337);
            put(193, 1056);
            put(194, 1086);
            put(195, 1338);
            put(196, 1345);
            put(197, 1088);
            put(198, 1312);
            put(199, 1318);
            put(200, 784);
            put(201, 807);
            put(202, 750);
            put(203, 747);
            put(204, 672);

            put(205, 699);
            put(206, 700);
            put(207, 748);
            put(208, 751);
            put(209, 732);
            put(210, 733);
            put(211, 734);
            put(212, 590);
            put(213, 594);
            put(214, 595);

            put(215, 596);
            put(216, 602);
            put(217, 666);
            put(218, 652);
            put(219, 667);
            put(220, 668);
            put(221, 669);
            put(222, 520);
            put(223, 568);
            put(224, 575);
            put(225, 576);
            put(226, 577);
            put(227, 571);
            put(228, 570);
            put(229, 578);
            put(230, 624);
            put(231, 557);
            put(232, 670);
            put(233, 628);
            put(234, 629);
            put(235, 630);
            put(236, 625);
            put(237, 631);
            put(238, 626);
            put(239, 632);
            put(240, 627);
            put(241, 633);
            put(242, 634);
            put(243, 1030);
            put(244, 1031);
            put(245, 918);
            put(246, 919);

            put(247, 993);
            put(248, 994);
            put(249, 995);
            put(250, 996);
            put(251, 1032);
            put(252, 86);
            put(253, 87);
            put(254, 88);

            put(255, 89);
            put(256, 90);
            put(257, 91);
            put(258, 120);
            put(259, 116);
            put(260, 122);
            put(261, 92);
            put(262, 79);
            put(263, 93);
            put(264, 94);

            put(265, 95);
            put(266, 96);
            put(267, 182);
            put(268, 124);
            put(269, 876);
            put(270, 1087);
            put(271, 1258);
            put(272, 1259);
            put(273, 1298);
            put(274, 1272);
            put(275, 1299);
            put(276, 1260);
            put(277, 1247);
            put(278, 1261);
            put(279, 802);
            put(280, 1263);
            put(281, 1264);
            put(282, 1300);
            put(283, 1301);
            put(284, 903);
            put(285, 904);
            put(286, 905);
            put(287, 906);
            put(288, 907);
            put(289, 1102);
            put(290, 1113);
            put(291, 211);
            put(292, 787);
            put(293, 292);

            put(294, 1339);
            put(295, 1340);
            put(296, 1341);
            put(297, 97);
            put(298, 1302);
            put(299, 1342);
            put(300, 814);
            put(301, 477);
            put(302, 407);
            put(303, 408);
            put(304, 411);
            put(305, 835);
            put(306, 830);
            put(307, 248);
            // The single key outside 0 to 307; a lookup for any value from 308 to 999 returns
            // null.
            put(1000, 1324);
            // Returning here keeps the short table below from also being written; without it, keys
            // 0 to 11 would be overwritten by the second set, e.g. key 3 would end as 264 instead
            // of 1310.
            return;
        }
        // Exactly twelve consecutive keys, 0 to 11, whose values rise strictly from 0 to 1363; key
        // 0 maps to itself, and get(12) or any other key returns null.
        put(0, 0);
        put(1, 64);
        put(2, 187);
        put(3, 264);
        put(4, 292);
        put(5, 343);
        put(6, 541);
        put(7, 753);
        put(8, 1145);
        put(9, 1195);
        put(10, 1310);
        put(11, 1363);
    }

    /**
     * Leaves the map empty so a caller can insert its own entries, as MultiDetectMatchMap does for
     * its category table.
     */
    public MatchIdMap()
    {
    }
}
