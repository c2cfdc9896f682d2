' Converts the document in the first argument to the PDF in the second argument with Microsoft
' Word. Exits 0 only when the PDF was written.
On Error Resume Next
Dim app, doc, failed
Set app = CreateObject("Word.Application")
If Err.Number <> 0 Then WScript.Quit 1
app.Visible = False
app.DisplayAlerts = 0
' FileName, ConfirmConversions, ReadOnly
Set doc = app.Documents.Open(WScript.Arguments(0), False, True)
' 17 = wdExportFormatPDF
If Err.Number = 0 Then doc.ExportAsFixedFormat WScript.Arguments(1), 17
failed = (Err.Number <> 0)
doc.Close False
app.Quit
If failed Then WScript.Quit 1
WScript.Quit 0
