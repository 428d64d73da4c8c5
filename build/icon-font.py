# Makes src/main/assets/untitled-font-7.ttf, a placeholder for the older program's icon font (its own art is not in
# the source): outline glyphs for the icons its layouts show (ratio, share, watch on TV). Needs fontTools.
from fontTools.fontBuilder import FontBuilder
from fontTools.pens.ttGlyphPen import TTGlyphPen


def glyph(*boxes):
	pen = TTGlyphPen(None)
	for x0, y0, x1, y1 in boxes:
		pen.moveTo((x0, y0)); pen.lineTo((x0, y1)); pen.lineTo((x1, y1)); pen.lineTo((x1, y0)); pen.closePath()
	return pen.glyph()


glyphs = {
	".notdef": glyph(), "space": glyph(),
	"ratio": glyph((100, 300, 900, 400), (100, 150, 200, 550), (800, 150, 900, 550)),  # U+21D4
	"share": glyph((450, 100, 550, 700), (250, 550, 750, 650), (250, 0, 750, 80)),  # U+21EA
	"tv": glyph((100, 150, 900, 250), (100, 550, 900, 650), (100, 150, 200, 650), (800, 150, 900, 650)),  # U+25AD
}
fb = FontBuilder(1000, isTTF=True)
fb.setupGlyphOrder(list(glyphs))
fb.setupCharacterMap({0x20: "space", 0x21D4: "ratio", 0x21EA: "share", 0x25AD: "tv"})
fb.setupGlyf(glyphs)
fb.setupHorizontalMetrics({n: (1000, 0) for n in glyphs})
fb.setupHorizontalHeader(ascent=800, descent=-200)
fb.setupNameTable({"familyName": "SmotriTV Icons", "styleName": "Regular", "fullName": "SmotriTV Icons",
		"psName": "SmotriTVIcons-Regular", "uniqueFontIdentifier": "SmotriTVIcons-Regular", "version": "Version 1.0"})
fb.setupOS2(sTypoAscender=800, sTypoDescender=-200, usWinAscent=800, usWinDescent=200)
fb.setupPost()
fb.save("src/main/assets/untitled-font-7.ttf")
